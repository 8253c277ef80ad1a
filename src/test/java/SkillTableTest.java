/*
 * Checks the skill table's learning rule and its skill descriptions. hero() builds a bare player
 * at a given level, and learn() marks a skill as learned by putting a ListView into the player's
 * skills array at the skill's id.
 */
import static org.junit.Assert.*;

import org.junit.Test;

public class SkillTableTest {

	static PlayerCharacter hero(int level) {
		PlayerCharacter p = new PlayerCharacter(null, (byte) 0, 0, 0, 0);
		p.playerLevel = level;
		return p;
	}

	static void learn(PlayerCharacter p, int id) {
		// The new entry sits at level 1, so a test that needs a higher level raises skillLevel
		// afterwards.
		p.skills[id] = new ListView(null, SkillTable.getSkill(id).kind, id, 1);
	}

	@Test
	public void learningNeedsThePrerequisiteAndTheLevel() {
		PlayerCharacter p = hero(1);
		assertTrue(SkillTable.canLearnSkill(p, 0)); // a root at level 1
		assertFalse(SkillTable.canLearnSkill(p, 1)); // neither prerequisite nor level
		learn(p, 0);
		assertFalse(SkillTable.canLearnSkill(p, 1)); // level 3 needed
		p.playerLevel = 3;
		assertTrue(SkillTable.canLearnSkill(p, 1));
		// Reaching the level alone is not enough: a fresh level 9 hero, without skill 0, still
		// cannot learn skill 1.
		assertFalse(SkillTable.canLearnSkill(hero(9), 1)); // level without prerequisite
	}

	@Test
	public void describesActiveAndPassiveSkills() {
		PlayerCharacter p = hero(5);
		String active = SkillTable.describeSkill(p, SkillTable.getSkill(0));
		assertTrue(active, active.startsWith("@" + SkillTable.getSkill(0).name));
		assertTrue(active, active.indexOf("伤害") > 0 && active.indexOf("冷却") > 0);
		assertTrue(active, active.indexOf("未修炼") > 0);
		int id = 6;
		ActorState passive = SkillTable.getSkill(id);
		assertEquals(-1, passive.effectType);
		learn(p, id);
		p.skills[id].skillLevel = 2;
		String text = SkillTable.describeSkill(p, passive);
		assertTrue(text, text.indexOf("被动技能") > 0 && text.indexOf("伤害") < 0);
		// At skill level 2 the passive text must show the sum of offsets 1 and 2 after a plus
		// sign.
		assertTrue(text, text.indexOf("+" + (passive.offsets[1] + passive.offsets[2])) > 0);
	}
}

/*
 * Creates, moves and resolves skill projectiles held as ListView objects. spawnSkill turns one
 * template into a copy per point from buildTargets, sets each copy's stats through applyStats and
 * its behavior-specific delays and headings, then files it in game.frontProjectiles or
 * game.projectiles by info.active. Each updateSkills call walks both lists together and starts
 * delayed copies. The same call advances animation, lifetime and per-behavior movement, and passes
 * attack rectangles to applyHit on ticks where ticksLeft is 1. applyHit damages monsters or the
 * player depending on proj.bonus, capping repeat hits through canHit/markHit and
 * isHitAllowed/recordHit.
 */
import java.util.Vector;

public class SkillSystem {

	GameScreen game;
	byte size = 4;
	
	int frameCount = 9;
	
	public SkillSystem(GameScreen game){
		this.game = game;
	}
	
	/**
	 * Indexes 0 to 6 each pick one accumulated bonus; any other index is ignored, and a negative
	 * value lowers the bonus.
	 */
	public void addAttribute(int index, int value) {
		switch (index) {
		case 0:
			this.maxHpBonus += value;
			break;
		case 1:
			this.maxMpBonus += value;
			break;
		case 2:
			this.attackBonus += value;
			break;
		case 3:
			this.defenseBonus += value;
			break;
		case 4:
			this.magicAttackBonus += value;
			break;
		case 5:
			this.magicDefenseBonus += value;
			break;
		case 6:
			this.luckBonus += value;
			break;
		}
	}
	
	/**
	 * Scales table base values with skillLevel: damage and cost gain half the base per level above
	 * 1, range a fifth. Example: baseDamage 40 at skillLevel 3 gives 40 + 20*2 = 80. Integer
	 * division means a base damage below 2 or base range below 5 never grows.
	 */
	public void applyStats(ListView proj) {
		ActorState info = SkillTable.getSkill(proj.level);
		proj.damage = info.baseDamage + (info.baseDamage / 2) * (proj.skillLevel-1);
		proj.range = info.baseRange + (info.baseRange / 5)
				* (proj.skillLevel-1);
		proj.cost = info.baseCost + (info.baseCost / 2)
				* (proj.skillLevel-1);
	}

	public void spawnSkill(ListView proj, Ghost owner) {

		proj.owner = owner;

		ActorState info = SkillTable.getSkill(proj.level);
		// Behaviors 0 to 2 spawn nothing, so casting is cleared here; no projectile will exist to
		// clear it in updateSkills.
		if(info.behavior == 0 || info.behavior == 1 || info.behavior == 2) {
			owner.casting = false;
			return;
		}
		
		Vector targets = buildTargets(info.behavior, proj.range,
				proj.owner);
		
		// One copy is made per target point, so buildTargets sets the count, for example 4 for
		// behavior 3 and 8 for behavior 7.
		int count = targets.size();
		ListView[] copies = new ListView[count];
		
		for (int i = 0; i < count; i++) {
			copies[i] = new ListView(proj.game, proj.type,  proj.level,  proj.bonus);
			copies[i].skillLevel = proj.skillLevel;
			copies[i].owner = proj.owner;
			applyStats(copies[i]);

			int[] pos = (int[]) targets.elementAt(i);
			copies[i].setPosition(pos[0], pos[1]);
			copies[i].setOrigin(pos[0], pos[1]);
		
			switch (info.behavior) {
			// The four copies start after 0, 10, 15 and 20 ticks; only copy 0 has skipsCue forced
			// to false.
			case 3:
				copies[i].setDirection(0, 0, 1);
				copies[i].startDelay = 10 * i;
				if (i == 0){
					copies[i].startDelay = 0;
					copies[i].skipsCue = false;
				}
				else if (i == 1){
					copies[i].startDelay = 10;
				}
				else if (i == 2){
					copies[i].startDelay = 15;
				}
				else if (i == 3){
					copies[i].startDelay = 20;
				}
				copies[i].animating = false;
				copies[i].defaultDelay = 2;
				break;
			case 4:
				copies[i].setDirection(0, 0, 4);
				copies[i].setRoute(1, 0, 1);
				copies[i].animating = true;
				copies[i].defaultDelay = 2;
				break;
			case 5:{
					copies[i].animating = false;
					copies[i].startDelay = 5 * i;
					copies[i].setDirection(0, 0, -1);
				}
				break;
			case 6:
			case 8:
			case 13:
				copies[i].setDirection(0, 0, 1);
				copies[i].startDelay = 10 * i;
				copies[i].defaultDelay = 2;
				break;
			case 7:{
					copies[i].animating = true;
					copies[i].setDirection(0, 0, -1);
					// Each of the eight copies gets a distinct heading 0 to 7, matching the four
					// straight and four diagonal steps in updateSkills.
					switch(i){
					case 0:
						copies[i].heading = 0;
						break;
					case 1:
						copies[i].heading = 5;
						break;
					case 2:
						copies[i].heading = 3;
						break;
					case 3:
						copies[i].heading = 7;
						break;
					case 4:
						copies[i].heading = 1;
						break;
					case 5:
						copies[i].heading = 6;
						break;
					case 6:
						copies[i].heading = 2;
						break;
					case 7:
						copies[i].heading = 4;
						break;
					}
				}
				break;

			case 9: {
					copies[i].animating = true;
					copies[i].setDirection(0, 0, 10);
					// Aims from the copy's origin to the player; shifting both components by
					// (i-1)*15 before taking magnitudes fans the copies out, with copy 1
					// unshifted. If either component is 0, no quadrant matches, heading stays 0
					// and no shift applies.
					int distanceX = game.player.x - copies[i].originX;
					int distanceY = game.player.y - copies[i].originY;
					byte direction = 0;
					if (distanceX > 0 && distanceY > 0){
						direction = 0;
						distanceY += (i-1)*15;
						distanceX += (i-1)*15;
					}
					else if (distanceX < 0 && distanceY > 0){
						direction = 1;
						distanceY += (i-1)*15;
						distanceX -= (i-1)*15;
					}
					else if (distanceX < 0 && distanceY < 0){
						direction = 2;
						distanceY += (i-1)*15;
						distanceX += (i-1)*15;
					}
					else if (distanceX > 0 && distanceY < 0){
						direction = 3;
						distanceY += (i-1)*15;
						distanceX -= (i-1)*15;
					}
					if (distanceX < 0)
						distanceX *= -1;
					if (distanceY < 0)
						distanceY *= -1;
					copies[i].heading = direction;
					copies[i].layer = 0;
					// layer holds about 6*dx/dy capped at 127, skipped when dy is 0 to avoid
					// dividing by zero. Example: dx 60, dy 120 gives 60000 / 20000 = 3.
					if (distanceY != 0)
						copies[i].layer = (byte) Math.min(127, ((distanceX*1000)/((distanceY*1000)/6)));
					
					
				}
				break;

			case 10:
				copies[i].animating = true;
				copies[i].setDirection(0, 0, -1);
				break;
			case 11:
				copies[i].animating = true;
				copies[i].setDirection(0, 0, 1);
				break;
			case 12:
				copies[i].animating = true;
				copies[i].setDirection(0, 0, 1);
				break;
			case 14:
				copies[i].animating = true;
				copies[i].lifetime = 200;
				copies[i].setDirection(0, 0, -1);
				break;
			default:
				break;
			}
			if (info.active) {
				game.frontProjectiles.addElement(copies[i]);
			} else {
				game.projectiles.addElement(copies[i]);
			}
		}
		
		
	}
	
	/**
	 * Each call advances every projectile one step; nothing moves, not even delay countdowns,
	 * while the player is in group 7.
	 */
	public void updateSkills() {
		if (game.player.isInGroup(7))
			return;

		Vector all = game.joinLists(game.projectiles, game.frontProjectiles);
		int i = 0;
		// i is advanced by hand because finished projectiles are removed in place, sliding the
		// next one into index i.
		while (i != all.size()) {
			ListView proj = (ListView) all.elementAt(i);
			ActorState info = SkillTable.getSkill(proj.level);
			
			// not yet started: count down the start delay first
			if (!proj.animating && proj.initialized) {
				// The start test runs before the decrement, so a startDelay of 10 starts on the
				// eleventh call at the earliest, and only when the owner ends group 2 or skipsCue
				// is set.
				if (proj.startDelay == 0 && (proj.owner.isLastFrameIn(2) || proj.skipsCue)) {
					proj.animating = true;
				}
				if (proj.startDelay > 0) {
					proj.startDelay--;
				}
				i++;
				continue;
			}

			proj.animate();
			// A played-out animation ends the projectile and its owner's cast; enemy projectiles
			// (bonus -1) also clear the owner's looping flag.
			if (proj.repeatCount == 0) {
				proj.initialized = false;
				proj.owner.casting = false;
				if (proj.bonus == -1)
					proj.owner.looping = false;
			}
			if (proj.initialized) {			
				// A positive lifetime counts down and ends the projectile at 0; a negative one is
				// never touched.
				if (proj.lifetime > 0) {
					proj.lifetime--;
				} else if (proj.lifetime == 0) {
					proj.initialized = false;
				} 
				// i already points past this projectile, so the continue statements below move on
				// to the next one.
				i++;
				int k = SkillTable.getSkill(proj.level).behavior;
				switch (k) {		
						case 3:
							if (proj.isLastFrameIn(2)) {
								game.shakeOffset = 2;
							} else {
								if (proj.isLastFrame())
									game.shakeOffset = -1;
							}
							break;
						case 4:
							proj.y = proj.owner.y +1;
							proj.x = proj.owner.x;
							break;
						case 5:
							if (proj.direction == 0){
								// Behavior 5 slides down-left by 10+layer per tick. Its points
								// start (screenHeight+100)/2 up and right of their targets, which
								// equals this threshold: on a 320-pixel screen both are 210, so a
								// copy stops just past its target.
								if (proj.originX - proj.x > GameScreen.canvas.screenHeight  / 2 + 50){
									proj.setDirection(1, 0, 1);
									game.shakeOffset = 2;
									game.player.blocked = true;
									// The player stays blocked until seven copies, one per
									// buildTargets point, have landed and one of them then reaches
									// its last frame.
									this.cycleCount++;
								}
								else {
									proj.x -= 10 + proj.layer ;
									proj.y += 10 + proj.layer ;
								}
							}
							else {
								if (proj.direction == 1){
									if (proj.isLastFrame()){
										game.shakeOffset = -1;
										if (cycleCount == 7) {
											cycleCount  = 0;
											game.player.blocked = false;
										}
									}
								}
							}
							break;
						
						case 6:
						case 8:
						case 11:
						case 13:
							// These behaviors snap to the player's current position on the last
							// tick of frame 0, so they follow the player.
							if (proj.frame == 0 && proj.ticksLeft == 1){
								proj.x = game.player.x;
								proj.y = game.player.y;
							}
							break;
						case 7:
							// Moves 3 pixels on one axis for headings 0 to 3, or 2 on both axes
							// for the diagonal headings 4 to 7, and ends on leaving range around a
							// point 15 pixels above the origin.
							if (ImageUtil.isInside(proj.x, proj.y, proj.originX, proj.originY - 15, proj.range)){
								switch(proj.heading){
								case 0:
									proj.y -= 3;
									break;
								case 1:
									proj.y += 3;
									break;
								case 2:
									proj.x -= 3;
									break;
								case 3:
									proj.x += 3;
									break;
								case 4:
									proj.x -= 2;
									proj.y -= 2;
									break;
								case 5:
									proj.y -= 2;
									proj.x += 2;
									break;
								case 6:
									proj.y += 2;
									proj.x -= 2;
									break;
								case 7:
									proj.x += 2;
									proj.y += 2;
									break;
								}
							}
							else {
								proj.initialized = false;
							}
							break;
						case 9:
							if (ImageUtil.isInside(proj.x, proj.y, proj.originX, proj.originY - 15, proj.range)) {
								int der = 0;
								int dey = 0;
								// Dividing layer and 6 by factor keeps the step near the aimed
								// ratio but short. Example: layer 3 gives factor 1 and steps of 3
								// by 6; layer 18 gives factor 4 and steps of 4 by 1.
								int factor = (proj.layer + 6) / 6;
								if (factor == 0) {
									factor += 1;
								}
								switch (proj.heading){
								case 0:
									der = proj.layer / factor;
									dey = 6 / factor;
									proj.y += dey;
									proj.x += der;
									break;
								case 1:
									der = proj.layer / factor;
									dey = 6 / factor;
									proj.y += dey;
									proj.x -= der;
									break;
								case 2:
									der = proj.layer / factor;
									dey = 6 / factor;
									proj.y -= dey;
									proj.x -= der;
									break;
								case 3:
									der = proj.layer / factor;
									dey = 6 / factor;
									proj.y -= dey;
									proj.x += der;
									break;
								}
							
							}
							else {
								proj.initialized = false;
							}
							break;
						case 10:
							if (ImageUtil.isInside(proj.x, proj.y, proj.originX, proj.originY - 15, proj.range)) {
								proj.y += 5;
							}
							else {
								proj.initialized = false;
							}
							break;					
						}
				if (proj.ticksLeft == 1){
					Rect2 strikeArea = Animation.getAttackRect(game.spriteLoader.getSprite(proj.type, proj.spriteKind),
							proj.direction, proj.frame);
					// A frame whose attack rectangle is all zeros has no hit area.
					if ((strikeArea.x == 0) && (strikeArea.y == 0) && (strikeArea.width == 0) && (strikeArea.height == 0))
						continue;
					strikeArea.x += proj.x;
					strikeArea.y += proj.y;
					applyHit(strikeArea, info, proj);
				}
				continue;
			}
			
			
			// Reached only by uninitialized projectiles. The index mapping relies on the combined
			// list holding projectiles first, then frontProjectiles: with 3 projectiles, combined
			// index 4 is frontProjectiles index 1.
			all.removeElementAt(i);
			int std = game.projectiles.size();
			if (i < std) {
				game.projectiles.removeElementAt(i);
			} else {
				game.frontProjectiles.removeElementAt(i - std);
			}

		}
	}

	/**
	 * bonus 1 damages monsters with the player's magic attack, bonus -1 damages the player with
	 * the owner's, and bonus 0 does nothing.
	 */
	public void applyHit(Rect2 strikeArea, ActorState info,
			ListView proj) {
		if (proj.bonus == 1) {
			
			int count = game.monsters.size();
			for (int i = 0; i < count; i++) {
				Creature monster = (Creature) game.monsters
						.elementAt(i);

				Rect2 monsterArea = Animation.getBodyRect(
						game.spriteLoader.getSprite(monster.type, monster.spriteKind),
						monster.direction, monster.frame);
				monsterArea.x += monster.x;
				monsterArea.y += monster.y;

				boolean hit = ImageUtil.overlaps(monsterArea.x, monsterArea.y,
						monsterArea.width, monsterArea.height, strikeArea.x,
						strikeArea.y, strikeArea.width,
						strikeArea.height);

				// isHitAllowed runs before recordHit, which matters because it creates hitCounts
				// on first use.
				if (hit
						&& (isHitAllowed(monster.level, proj,
								info.behavior))) {
					if (monster.hp <= 0)
						continue;

					// The status effect applies when ImageUtil.random(100) falls below
					// info.offsets[2] and lasts info.offsets[1].
					if (info.statusEffect != -1
							&& (ImageUtil.random(100) < info.offsets[2])) {
						monster.effectId = info.statusEffect;
						monster.effectTime = info.offsets[1];
					}

					int damage = monster.takeDamage(game.player.magicAttack + proj.damage + game.player.magicAttackBuff, false, 2);
					recordHit(monster.level, proj);

					if (damage != 0) {
						monster.stepMove(proj.getFacing(), 1);
					}

					// Criticals reach pushDamage negated, so a 30-point critical is pushed as -30.
					if (monster.critical) {
						damage *= -1;
					}
					monster.pushDamage(damage);

				}
			}
			
		} else if (proj.bonus == -1) { 
			if (game.player.direction == 54) return;
			Rect2 playerArea = Animation.getBodyRect(
					game.spriteLoader.getSprite(game.player.type, game.player.spriteKind),
					0, game.player.frame);
			playerArea.x += game.player.x;
			playerArea.y += game.player.y;

			boolean hit = ImageUtil.overlaps(playerArea.x, playerArea.y,
					playerArea.width, playerArea.height, strikeArea.x,
					strikeArea.y, strikeArea.width, strikeArea.height);

			if (hit && canHit(proj, info.behavior)) {

				// Behavior 13 ends on first contact, even when the player is already at 0 hp.
				if (info.behavior == 13) {
					proj.initialized = false;
				}

				if (game.player.hp <= 0)
					return;

				markHit(proj);

				if (info.statusEffect != -1
						&& (ImageUtil.random(100) < info.offsets[2])) {
					game.player.effectId = info.statusEffect;
					game.player.effectTime = info.offsets[1];
				}

				// A nonzero result knocks the player back through setDirection; a killing hit ends
				// the owner's cast and marks the player defeated.
				int damage = game.player.takeDamage(proj.owner.magicAttack + proj.damage + proj.owner.magicAttackBuff, false);
				if (damage != 0) {
					game.player.setDirection(game.player.getFacing(), 8, 1);
				}

				if (game.player.critical) {
					damage *= -1;
				}
				game.player.recordDamage(damage);

				if (game.player.hp <= 0) {
					proj.owner.casting = false;
					game.player.defeated = true;
					game.player.looping = true;

				}
			}
		} else if (proj.bonus == 0){

		}
	}

	/**
	 * limit is 1 for every behavior, and markHit raises playerHits only after a passing check, so
	 * once playerHits equals 1 the projectile cannot hit the player again.
	 */
	boolean canHit(ListView proj, int behavior) {
		int limit = 1;
		switch (behavior) {
		case 6:
		case 15:
		case 12:
		case 11:
		case 2:
			limit = 1;
			break;
		}

		return (proj.playerHits != limit);
	}

	void markHit(ListView proj) {
		proj.playerHits++;
	}

	/**
	 * Pairs are keyed by monster level, so monsters sharing a level share a count. Example:
	 * hitting two level-5 monsters leaves [5, 2].
	 */
	void recordHit(int hitType, ListView proj) {
		int limit = proj.hitCounts.size();

		int i = 0;
		for (; i < limit; i++) {
			int[] pair = (int[]) proj.hitCounts.elementAt(i);
			if (pair[0] == hitType) {
				pair[1]++;
				break;
			}
		}

		if (i == limit) {
			int[] pair = new int[2];
			pair[0] = hitType;
			pair[1] = 1;
			proj.hitCounts.addElement(pair);
		}
	}

	/**
	 * Blocks a hit when the pair for skillId holds exactly hitKind hits. Behaviors 8 and 9 are
	 * never limited; 11, 14 and 15 stop after one hit per key; 6 and 7 after two. Any other
	 * behavior keeps hitKind 0, which no stored count equals since counts start at 1.
	 */
	boolean isHitAllowed(int skillId, ListView proj,
			int targetKind) {
		if (proj.hitCounts == null) {
			proj.hitCounts = new Vector(3);
		}
		int hitKind = 0;
		switch (targetKind) {
		case 8:
		case 9:
			return true;
		case 15:
		case 14:
		case 11:
			hitKind = 1;
			break;
		case 6:
		case 7:
			hitKind = 2;
			break;
		}

		int limit = proj.hitCounts.size();
		for (int i = 0; i < limit; i++) {
			int[] pair = (int[]) proj.hitCounts.elementAt(i);
			if (pair[0] == skillId && pair[1] == hitKind) {
				return false;
			}
		}
		return true;
	}
	
	public int maxHpBonus;
	public int maxMpBonus;
	public int attackBonus;
	public int defenseBonus;
	public int magicAttackBonus;
	public int magicDefenseBonus;
	public int luckBonus;
	int cycleCount = 0;
	
	/**
	 * Returns spawn points as int[2] {x, y} arrays; behaviors without a case, including 0 to 2,
	 * get an empty Vector.
	 */
	public Vector buildTargets(int behavior, int height, Ghost owner) {
		Vector targets = new Vector();
		int px, py;
		int[] point = new int[2];
		
		switch (behavior) {
		
		case 3:{
				// Points lie 30, 60, 90 and 120 pixels along the owner's facing: 0 decreases y, 1
				// increases y, 2 decreases x, 3 increases x.
				for (int i = 0; i < 4; i++) {
					int[] pair = new int[2];
					pair[0] = owner.x;
					pair[1] = owner.y;
					switch (owner.getFacing()) {
					case 0:
						pair[1] -= (30)*(i+1);
						break;
					case 1:
						pair[1] += (30)*(i+1);
						break;
					case 2:
						pair[0] -= (30)*(i+1);
						break;
					case 3:
						pair[0] += (30)*(i+1);
						break;
					}
					targets.addElement(pair);
				}
			}
			break;
		case 4:
			point[0] = owner.x;
			point[1] = owner.y-1;
			targets.addElement(point);
			break;
		case 5:
			{
				// A centre point plus six around it at radius r; the vertical offset r/2*17/10 =
				// 85 is close to r times the square root of 3 over 2, giving a near-regular
				// hexagon.
				int cx = (game.viewX + 28 + GameScreen.canvas.screenWidth /2);
				int cy = (game.viewY - 28 + GameScreen.canvas.screenHeight / 2);
				int r = 100;
				int[][] points = new int[7][2];
				int delta = 0;
				points[3-delta][0] = cx - (r) / 2;
				points[3-delta][1] = cy - (r) / 2 * 17 / 10;

				points[5-delta][0] = cx + (r) / 2;
				points[5-delta][1] = cy - (r) / 2 * 17 / 10;

				points[6-delta][0] = cx + r;
				points[6-delta][1] = cy;

				points[0][0] = cx;
				points[0][1] = cy;

				points[4-delta][0] = cx - r;
				points[4-delta][1] = cy;

				points[1][0] = cx - (r) / 2;
				points[1][1] = cy + (r) / 2 * 17 / 10;

				points[2][0] = cx + (r) / 2;
				points[2][1] = cy + (r) / 2 * 17 / 10;

				for (int i = 0; i < points.length; i++) {	
					// Each point then moves up and right by (screenHeight+r)/2, the start from
					// which updateSkills slides it back down-left.
					points[i][1] -= (GameScreen.canvas.screenHeight + r) / 2;
					points[i][0] += (GameScreen.canvas.screenHeight + r) / 2;
					targets.addElement(points[i]);
				}
		
			}
			break;
		case 6:
			// Behaviors 6, 8 and 13 stack 3, 2 and 5 copies on the player, separated only by the
			// 10-tick start delays set in spawnSkill.
			for (int i = 0; i < 3; i++) {
				int[] pair = new int[2];
				pair[0] = game.player.x;
				pair[1] = game.player.y-1;
				targets.addElement(pair);
			}
			break;
		case 7:
			for (int i = 0; i < 8; i++) {
				int[] pair = new int[2];
				pair[0] = owner.x + 4;
				pair[1] = owner.y - 29;
				targets.addElement(pair);
			}
			break;
		case 8:
			for (int i = 0; i < 2; i++) {
				int[] pair = new int[2];
				pair[0] = game.player.x;
				pair[1] = game.player.y - 1;
				targets.addElement(pair);
			}
			break;
		case 9:
			for (int i = 0; i < 4; i++) {
				int[] pair = new int[2];
				pair[0] = owner.x + 4;
				pair[1] = owner.y - 29;
				targets.addElement(pair);
			}
			break;
		case 10:
			for (int i = 0; i < 3; i++) {
				int[] pair = new int[2];
				pair[0] = owner.x + (i - 1) * 30;
				pair[1] = owner.y;
				targets.addElement(pair);
			}
			break;	
		case 11:
			point[0] = game.player.x;
			point[1] = game.player.y - 1;
			targets.addElement(point);
			break;
		case 12:
			point[0] = owner.x;
			point[1] = owner.y - 40;
			targets.addElement(point);
			break;
		case 13:
			for (int i = 0; i < 5; i++) {
				int[] pair = new int[2];
				pair[0] = game.player.x;
				pair[1] = game.player.y - 1;
				targets.addElement(pair);
			}
			break;
		case 14:
			{
				px = (game.player.x - owner.x);
				py = (game.player.y - owner.y);
				if (px > 0 && py > 0) {
					px =  owner.x + 50;
					py =  owner.y + 50;
				}
				else if (px < 0 && py > 0) {
					px = owner.x - 50;
					py = owner.y + 50;
				}
				else if (px < 0 && py < 0) {
					px = owner.x - 60;
					py = owner.y - 60;
				}
				else if (px > 0 && py < 0) {
					px =  owner.x + 60;
					py =  owner.y - 60;
				}
				for (int i = 0; i < 4; i++) {
					int[] pair = new int[2];
					pair[0] = owner.x + 40 + (10*i);
					pair[0] -=ImageUtil.random(80);
					pair[1] = owner.y + 40 + (10*i);
					pair[1] -= ImageUtil.random(80);		
					targets.addElement(pair);
				}
			
			}
			break;
				
		}
		
		return targets;
	}
	
}

/**
 * Public-field record of a named template's combat stats, sprite and AI indexes, and skill and
 * drop tables, with relive starting true.
 */
public class ItemTemplate {
	public ItemTemplate() {
	}

	public String name;

	public int element;
	public int shadow;

	public byte spriteIndex;
	public int aiIndex;
	public int speed;
	public boolean relive = true;
	public int maxHp;
	public int maxMp;
	public int attack;
	public int defense;
	public int magicAttack;
	public int magicDefense;

	public int[][] skills;
	public int[][] drops;
}

/**
 * Plain mutable record of public fields that other code reads and writes directly. A new instance
 * starts with flag false, active true, statusEffect -1 and a zeroed three-element offsets array;
 * every other number is zero and every other reference is null.
 */
public class ActorState
{

	public boolean flag;
	public byte kind;
	public int groupId;
	public int startX;
	public int startY;
	public int frame;
	public int[] pathSteps;
	public int mode;
	public int requiredLevel;
	public int timeLeft;
	public int repeat;
	public int cost;
	public int hold;
	public int layer;
	public int[] offsets = new int[3];
	public int speed;
	public boolean active = true;
	public String label;
	public String name;
	public int skillPos;
	public int category, index;
	public int behavior, effectType, maxLevel;
	public int costType, cooldownTicks;
	public int baseDamage, baseCost, baseRange;
	public int statusEffect = -1;
	

	public ActorState()
	{
		flag = false;
	}
}

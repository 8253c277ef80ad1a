public class TaskSlot {
	public String text;
	public int count;	
	public boolean enabled;
	public boolean visible;
	public int index;
	public int values[] = null;
	public int kind;
}

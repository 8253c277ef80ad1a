/**
 * Public-field record of a task's text, id, stage and completion flags.
 */
public class TaskSlot {
	public String text;
	public int id;	
	public boolean finished;
	public boolean isMain;
	public int stage;
	public int killTarget[] = null;
	public int kind;
}

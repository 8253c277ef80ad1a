import java.util.Vector;

public class ListView  extends Actor {
 
  public int width;
  public int height;

  public int scrollX = 0;
  public int scrollY = 0;

  public Vector items = null;
  public int selected = 0;
  public int first = -1;
  public int last = -1;
  public int top;
  public boolean visible3 = true;
  public int columns = 1;
  public int rows;
  public Ghost owner;
  public int spacing;

  public void setScroll(int x, int y)
  {
		this.scrollX = x;
		this.scrollY = y;
  }
  
  public ListView(GameScreen s, byte tid, int d, int u)
  {
		super(s, tid, d, 0, 0, 0, 0, (byte)4, 2, u);
		this.animating = false;
  }
    
	
}

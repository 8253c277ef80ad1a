/*
 * Actor subclass holding cost, range, damage, origin, hit-tracking and owner fields, all public
 * and set by other code; only setOrigin and the constructor act on them here.
 */
import java.util.Vector;

public class ListView  extends Actor {
 
  public int cost;
  public int range;

  public int originX = 0;
  public int originY = 0;

  public Vector hitCounts = null;
  public int playerHits = 0;
  public int lifetime = -1;
  public int startDelay = -1;
  public int damage;
  public boolean skipsCue = true;
  public int skillLevel = 1;
  public int cooldown;
  public Ghost owner;
  public int heading;

  public void setOrigin(int x, int y)
  {
		this.originX = x;
		this.originY = y;
  }
  
  public ListView(GameScreen game, byte type, int skillId, int side)
  {
		// Passes the fixed values 0, 0, 0, 0, (byte)4 and 2 to Actor along with the given ids and
		// side.
		super(game, type, skillId, 0, 0, 0, 0, (byte)4, 2, side);
		// Runs after Actor's constructor, so animating ends up false whatever that constructor
		// set.
		this.animating = false;
  }
    
	
}

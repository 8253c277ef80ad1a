/**
 * Holds one actor's settings as plain public fields with no behavior; useCount starts at 1.
 */
public class ActorData {
    public String name;
    public int element;
    public int levelLimit;
    public int socketCount;
    public boolean forSale;
    public int price;
    public int[] magic;
    public String path;
    public int useCount = 1;
    public int type;
    public int variant;
    public int ani;
}

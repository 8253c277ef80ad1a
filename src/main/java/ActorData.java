public class ActorData {
    public String name;
    public int element;
    public int powD;
    public int powA;
    public boolean relive;
    public int tecA;
    public int[] magic;
    public String path;
    public int level = 1;
    public int mp;
    public int ai;
    public int ani;
}

public class AiProfile {

    public int aggression;
    public boolean ranged;
    public int kind;
    public int range;
    public int cooldown;
    public boolean canAttack;
    public boolean passive;
    public boolean ignoresWalls;

    public AiProfile() {
        aggression = 0;
        ranged = false;
        kind = 0;
        range = 0;
        cooldown = 0;
        canAttack = false;
        passive = false;
        ignoresWalls = false;
    }
}

/**
 * Holds one creature behaviour rule: aggression percentage, alert and attack ranges, skill use and
 * movement flags, all zero or false by default.
 */
public class AiProfile {

    public int aggression;
    public boolean attacksFirst;
    public int kind;
    public int alertRange;
    public int attackRange;
    public boolean usesSkills;
    public boolean stationary;
    public boolean ignoresWalls;

    public AiProfile() {
        aggression = 0;
        attacksFirst = false;
        kind = 0;
        alertRange = 0;
        attackRange = 0;
        usesSkills = false;
        stationary = false;
        ignoresWalls = false;
    }
}

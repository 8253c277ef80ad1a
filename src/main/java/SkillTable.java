import javax.microedition.lcdui.Graphics;

public class SkillTable {
    static int count;

    static ActorState getSkill(int id) {
        return null;
    }

    static ActorState prevSkill(ActorState s) {
        return null;
    }

    static ActorState nextSkill(ActorState s) {
        return null;
    }

    static ActorState findSkill(int category, int index) {
        return null;
    }

    static int[] skillOffset(int from, int to) {
        return new int[2];
    }

    static boolean canLearnSkill(PlayerCharacter p, int pos) {
        return false;
    }

    static String describeSkill(PlayerCharacter p, ActorState s) {
        return "";
    }

    static void drawSkill(PlayerCharacter p, int cursor, Graphics g, int x, int y, int w, int h, int[] centre) {
    }
}

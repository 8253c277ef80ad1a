public class GameSaveManager {
    GameScreen game;
    GameCanvas canvas;

    public GameSaveManager(GameScreen game, GameCanvas canvas) {
        this.game = game;
        this.canvas = canvas;
    }

    static String[] readLabels() {
        return new String[] { "存档一 空", "存档二 空", "存档三 空" };
    }

    void saveSlot(int slot) {
    }

    //读档: 覆盖新建的主角和世界状态 (地图由 GameScreen 之后载入)
    boolean loadSlot(int slot) {
        return false;
    }
}

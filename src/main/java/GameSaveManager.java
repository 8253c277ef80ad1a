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
}

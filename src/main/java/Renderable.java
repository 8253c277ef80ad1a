/*
 * Contract for a screen: lifecycle, per-frame tick and paint, and pointer press and drag.
 */
import javax.microedition.lcdui.Graphics;

public interface Renderable {

    void release();

    void start();

    void tick();

    void paint(Graphics g);

    void pause();

    void resume();

    void onPress(int x, int y);

    void onDrag(int x, int y);

}

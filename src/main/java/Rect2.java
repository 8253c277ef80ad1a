/**
 * Rectangle with position and size; getSize returns a new two-element array holding width then
 * height.
 */
public class Rect2 {

    int x, y, width, height;

    public int[] getSize() {
        int[] arr = new int[2];
        arr[0] = width;
        arr[1] = height;
        return arr;
    }

    public Rect2() {
    }

    public Rect2(int x, int y, int w, int h) {
        this.x = x;
        this.y = y;
        this.width = w;
        this.height = h;
    }
}

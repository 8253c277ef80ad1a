//触发区域 (#rectArea): 编号, 坐标, 大小, 方向
public class Rect {
    /**
     * A plain holder: no checks, any values are accepted.
     */
    public int id, dir, x, y, width, height;
}

//触发区域: left=编号, right/bottom=坐标x/y, top=方向
public class Rect {
    public int left, top, right, bottom, width, height;
}

/**
 * Plain record for one score entry: sprite index, name and head image.
 */
public class HighScore {
    public int spriteIndex;
    public String name,
            headImage;
}

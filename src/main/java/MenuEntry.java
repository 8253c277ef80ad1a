/*
 * Mutable record of public fields: title, grid position, icon, text and ActorData items.
 */
import javax.microedition.lcdui.Image;

public class MenuEntry {

    public String title;

    public int column;

    public int row, index;

    public Image icon;

    public String text;

    public ActorData[] items;

    public MenuEntry() {
    }
}

/*
 * Plain holder pairing a level and a text label with an icon Image.
 */
import javax.microedition.lcdui.Image;

public final class ItemEntry{

	public short level;
	public String label;
	public Image icon;
	
}

import javax.microedition.lcdui.Image;

public final class ItemEntry{

	public short level;
	public String name;
	public Image icon;
	
}

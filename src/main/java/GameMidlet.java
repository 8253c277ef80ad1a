/*
 * Creates one GameCanvas in the constructor and keeps it in a static field, shows it when the
 * MIDlet starts, and asks it to exit on destroy, ignoring any exception.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

public class GameMidlet
  extends MIDlet
{
  Display display = null;
  
  public GameMidlet()
  {
    this.display = Display.getDisplay(this);
    canvas = new GameCanvas(this);
  }
  
  protected void pauseApp() {}
  
  protected void destroyApp(boolean unconditional)
    throws MIDletStateChangeException
  {
    try
    {
      canvas.exitMidlet();
    }
    catch (Exception e) {}
  }
  
  protected void startApp()
    throws MIDletStateChangeException
  {
    this.display.setCurrent(canvas);
  }
  
  static GameCanvas canvas;
}

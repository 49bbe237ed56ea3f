/*
 * Starts the game once: the first startApp builds and shows the GameWorld canvas and starts its
 * loop thread, later startApp calls do nothing, and destroyApp stops the loop.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

//程序入口
public final class CMIDlet extends MIDlet
{
	public static CMIDlet instance;
	
	protected void startApp()
	{
		if (instance == null)
		{
			instance = this;
			GameWorld world = new GameWorld();
			Display.getDisplay(this).setCurrent(world);
			world.start();
		}
	}
	
	protected void pauseApp()
	{
	}
	
	protected void destroyApp(boolean unconditional)
	{
		GameWorld.running = false;
	}
}

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Image;

/*
 * Starts the real CMIDlet in this JVM through MicroEmulator's Headless, stops its loop thread and
 * then runs the game one frame at a time: Input, GameWorld.update and a paint on a 240x320 image.
 */
final class GameDriver
{
	static final int LEFT_SOFT = -6, RIGHT_SOFT = -7;
	static GameWorld world;
	static Image screen;

	static void start() throws Exception
	{
		if (world != null)
		{
			return;
		}
		System.setProperty("java.awt.headless", "true");
		Thread emulator = new Thread(() -> org.microemu.app.Headless.main(
				new String[] { "--rms", "memory", "--appclassloader", "system", "CMIDlet" }));
		emulator.setDaemon(true);
		emulator.start();
		for (int i = 0; i < 500 && (!GameWorld.running || current() == null); i++)
		{
			Thread.sleep(20);
		}
		GameWorld.running = false;
		for (Thread thread : Thread.getAllStackTraces().keySet())
		{
			for (StackTraceElement frame : thread.getStackTrace())
			{
				if (frame.getClassName().equals("GameWorld") && frame.getMethodName().equals("run"))
				{
					thread.join();
				}
			}
		}
		world = current();
		MathUtil.random.setSeed(7);
		screen = Image.createImage(240, 320);
	}

	//setCurrent reaches the display a moment after startApp returns
	private static GameWorld current()
	{
		return CMIDlet.instance == null ? null : (GameWorld) Display.getDisplay(CMIDlet.instance).getCurrent();
	}

	static void step()
	{
		Input.nextFrame();
		GameWorld.update();
		world.paint(screen.getGraphics());
	}

	static void steps(int count)
	{
		for (int i = 0; i < count; i++)
		{
			step();
		}
	}

	static void press(int keyCode)
	{
		world.keyPressed(keyCode);
		step();
		world.keyReleased(keyCode);
	}

	static int key(int gameAction)
	{
		return world.getKeyCode(gameAction);
	}

	static void hold(int keyCode, int frames)
	{
		world.keyPressed(keyCode);
		steps(frames);
		world.keyReleased(keyCode);
	}

	static int fire()
	{
		return key(Canvas.FIRE);
	}

	//From the main menu with its cursor on the first item: moves down to item and accepts it
	static void menu(int item)
	{
		for (int i = 0; i < item; i++)
		{
			press(key(Canvas.DOWN));
		}
		press(LEFT_SOFT);
		step();
	}

	//Starts the MIDlet and a new game (no save): the first chapter
	static Hero2 play() throws Exception
	{
		start();
		menu(0);
		step();
		return GameWorld.player;
	}

	static void place(Actor actor, int x, int y)
	{
		actor.setPosition((short) x, (short) y);
		step();
	}
}

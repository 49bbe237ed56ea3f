import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

public class TaskTextTest
{
	//* shows the mission text over the game until the next screen change
	@Test
	public void starShowsTaskText() throws Exception
	{
		GameDriver.play();
		GameDriver.press(Canvas.KEY_STAR);
		GameDriver.steps(5);
		assertNotNull(GameWorld.activeOverlay);
		GameDriver.press(GameDriver.LEFT_SOFT);
		assertNull(GameWorld.activeOverlay);
	}
}

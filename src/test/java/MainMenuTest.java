/*
 * Checks that the main-menu cursor wraps both ways and that continue with no save shows notice
 * screen 4. Either soft key closes the notice and returns to the main menu.
 */
import static org.junit.Assert.assertEquals;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

public class MainMenuTest
{
	//The menu cursor wraps at both ends; continue without a save shows notice screen 4
	@Test
	public void cursorWrapsAndContinueWithoutSaveShowsNotice() throws Exception
	{
		GameDriver.start();
		GameDriver.steps(12);
		assertEquals(0, GameUiManager.currentScreen);
		// Up from the first item wraps to the last, so accept opens the exit screen, 8.
		GameDriver.press(GameDriver.key(Canvas.UP));
		GameDriver.press(GameDriver.LEFT_SOFT);
		assertEquals("up from the first item lands on 退出", 8, GameUiManager.currentScreen);
		GameDriver.press(GameDriver.RIGHT_SOFT);
		assertEquals(0, GameUiManager.currentScreen);
		// Back from exit leaves the cursor on the last item; down wraps it to the first, and
		// menu(1) then moves to continue.
		GameDriver.press(GameDriver.key(Canvas.DOWN));
		GameDriver.menu(1);
		assertEquals("down from the last item wraps to the first", 4, GameUiManager.currentScreen);
		GameDriver.press(GameDriver.LEFT_SOFT);
		assertEquals(0, GameUiManager.currentScreen);
		// menu(0) accepts without moving, showing that the cursor stayed on continue after the
		// notice.
		GameDriver.menu(0);
		assertEquals(4, GameUiManager.currentScreen);
		GameDriver.press(GameDriver.RIGHT_SOFT);
		assertEquals("either soft key leaves the notice", 0, GameUiManager.currentScreen);
	}
}

/*
 * Walks the in-game menu during the first chapter: left soft pauses play into worldState 2 with
 * screen 10 shown. From there the test opens settings and help, resumes with back, and finally
 * leaves for the main menu.
 */
import static org.junit.Assert.assertEquals;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

public class GameMenuTest
{
	//Left soft opens screen 10; settings shows two items; help; back resumes; the main
	//menu item leaves the level
	@Test
	public void gameMenuItems() throws Exception
	{
		GameDriver.play();
		GameDriver.press(GameDriver.LEFT_SOFT);
		assertEquals(2, GameWorld.worldState);
		assertEquals(10, GameUiManager.currentScreen);
		// Two downs and accept open settings screen 5, so settings is the third item.
		GameDriver.press(GameDriver.key(Canvas.DOWN));
		GameDriver.press(GameDriver.key(Canvas.DOWN));
		GameDriver.press(GameDriver.LEFT_SOFT);
		assertEquals(5, GameUiManager.currentScreen);
		// The second settings row holds 2 in this menu, as the assertion message says.
		assertEquals("vibration only", 2, GameUiManager.settingsCursor[1]);
		GameDriver.press(GameDriver.RIGHT_SOFT);
		assertEquals(10, GameUiManager.currentScreen);
		// Back from settings keeps the cursor on settings, so one more down lands on help, screen
		// 6.
		GameDriver.press(GameDriver.key(Canvas.DOWN));
		GameDriver.press(GameDriver.LEFT_SOFT);
		assertEquals(6, GameUiManager.currentScreen);
		GameDriver.press(GameDriver.RIGHT_SOFT);
		assertEquals(10, GameUiManager.currentScreen);
		GameDriver.press(GameDriver.RIGHT_SOFT);
		// Back on the game menu itself resumes play, worldState 4.
		assertEquals("back resumes play", 4, GameWorld.worldState);
		GameDriver.press(GameDriver.LEFT_SOFT);
		// After reopening the menu, two ups and accept reach the item that leaves the level for
		// the main menu.
		GameDriver.press(GameDriver.key(Canvas.UP));
		GameDriver.press(GameDriver.key(Canvas.UP));
		GameDriver.press(GameDriver.LEFT_SOFT);
		assertEquals(2, GameWorld.worldState);
		assertEquals(0, GameUiManager.currentScreen);
	}
}

/*
 * Opens the last chapter from a save, wins it and checks that ending screen 13 follows, then that
 * back skips the ending to the main menu.
 */
import static org.junit.Assert.assertEquals;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

public class EndingTest
{
	//Winning chapter 8 leads to ending 13; back skips it to the main menu
	@Test
	public void lastChapterShowsTheEnding() throws Exception
	{
		GameDriver.start();
		for (int i = 0; i < 7; i++)
		{
			// One star on each of the first seven chapters unlocks the eighth, index 7.
			GameUiManager.levelStars[i] = 1;
		}
		GameWorld.saveRecord("RMS_GAME", 1);
		GameDriver.menu(1);
		GameDriver.press(GameDriver.key(Canvas.LEFT));
		GameDriver.press(GameDriver.LEFT_SOFT);
		assertEquals(7, GameWorld.currentLevel);
		LevelWonTest.killAllEnemies();
		// As in LevelWonTest, the first fire on the score screen shows the totals and the second
		// leaves it, which here leads to the ending.
		GameDriver.press(GameDriver.fire());
		GameDriver.press(GameDriver.fire());
		assertEquals(13, GameUiManager.currentScreen);
		GameDriver.steps(30);
		GameDriver.press(GameDriver.RIGHT_SOFT);
		assertEquals(0, GameUiManager.currentScreen);
	}
}

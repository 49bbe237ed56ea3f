/*
 * Seeds RMS_GAME, then checks that continue opens chapter select screen 14 with the saved stars
 * loaded. It also checks that back returns to the main menu, that a locked chapter refuses accept,
 * and that an open one starts play in worldState 4.
 */
import static org.junit.Assert.assertEquals;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

public class ChapterSelectTest
{
	//With a save, continue loads RMS_GAME; a locked chapter refuses accept, an
	//open one starts; back returns to the main menu
	@Test
	public void continueOpensChapterSelect() throws Exception
	{
		GameDriver.start();
		// Stars are set to 2 and saved, then overwritten with -1, so a 2 read back after continue
		// can only have come from the record store.
		GameUiManager.levelStars[0] = 2;
		GameWorld.saveRecord("RMS_GAME", 1);
		GameUiManager.levelStars[0] = -1;
		GameDriver.menu(1);
		assertEquals(14, GameUiManager.currentScreen);
		assertEquals("loaded from RMS_GAME", 2, GameUiManager.levelStars[0]);
		GameDriver.press(GameDriver.RIGHT_SOFT);
		assertEquals(0, GameUiManager.currentScreen);
		GameDriver.menu(0);
		GameDriver.press(GameDriver.key(Canvas.RIGHT));
		// Two presses right from the first chapter move the cursor to index 2, the third chapter.
		GameDriver.press(GameDriver.key(Canvas.RIGHT));
		assertEquals(2, GameUiManager.selectedChapter);
		GameDriver.press(GameDriver.LEFT_SOFT);
		assertEquals("chapter 3 is locked", 14, GameUiManager.currentScreen);
		// Left moves the cursor back to index 1, an open chapter, so accept starts it with
		// currentLevel 1.
		GameDriver.press(GameDriver.key(Canvas.LEFT));
		GameDriver.press(GameDriver.LEFT_SOFT);
		assertEquals(4, GameWorld.worldState);
		assertEquals(1, GameWorld.currentLevel);
	}
}

/*
 * Starts a new game twice. With RMS_GAME saved, warning 2 appears, where back keeps the save and
 * accept deletes it. With no save, the first chapter starts through state 15, which one frame
 * later becomes play state 4.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class NewGameTest
{
	//With a save, warning 2 (back keeps it, accept deletes it); without one the first
	//chapter starts at once through state 15
	@Test
	public void newGameAsksOnlyWithASave() throws Exception
	{
		GameDriver.start();
		// Saving record 1 makes getSaveFlags()[0] true, which is what makes new game ask first.
		GameWorld.saveRecord("RMS_GAME", 1);
		GameDriver.menu(0);
		assertEquals(2, GameUiManager.currentScreen);
		GameDriver.press(GameDriver.RIGHT_SOFT);
		assertEquals(0, GameUiManager.currentScreen);
		assertTrue(GameWorld.getSaveFlags()[0]);
		GameDriver.menu(0);
		GameDriver.press(GameDriver.LEFT_SOFT);
		assertFalse("accept deletes RMS_GAME", GameWorld.getSaveFlags()[0]);
		GameDriver.step();
		assertEquals(4, GameWorld.worldState);

		// returnToMenu followed by pushScreen(0) reaches the main menu again without restarting
		// the MIDlet.
		GameWorld.returnToMenu();
		GameUiManager.pushScreen(0);
		GameDriver.menu(0);
		assertEquals("no save: straight to state 15", 15, GameWorld.worldState);
		GameDriver.step();
		assertEquals(4, GameWorld.worldState);
		assertEquals(0, GameWorld.currentLevel);
		// The first chapter places the hero at x 88.
		assertEquals(88, GameWorld.player.attrs[8]);
	}
}

/*
 * Opens the exit screen, backs out of it, then opens it again and accepts, checking that the game
 * loop stops and the emulator no longer holds CMIDlet as its current MIDlet.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.junit.Test;

public class ExitTest
{
	//Back returns to the menu; accept ends the MIDlet
	@Test
	public void confirmEndsTheMidlet() throws Exception
	{
		GameDriver.start();
		GameDriver.menu(5);
		assertEquals(8, GameUiManager.currentScreen);
		GameDriver.press(GameDriver.RIGHT_SOFT);
		assertEquals(0, GameUiManager.currentScreen);
		// menu(0) moves nowhere, so reaching screen 8 again shows that back left the cursor on the
		// exit item.
		GameDriver.menu(0);
		assertEquals(8, GameUiManager.currentScreen);
		GameDriver.press(GameDriver.LEFT_SOFT);
		assertFalse(GameWorld.running);
		assertFalse("the emulator went back to its launcher", org.microemu.MIDletBridge.getCurrentMIDlet() instanceof CMIDlet);
	}
}

/*
 * Opens help from the main menu and reads the private scroll offset each frame. It checks a fall
 * of 3 per frame, then a rise that can only mean the text started over, then that back returns to
 * the main menu.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;

import org.junit.Test;

public class HelpTest
{
	//The help text scrolls up by 3 per frame and starts over; back returns to the menu
	@Test
	public void helpScrollsAndStartsOver() throws Exception
	{
		GameDriver.start();
		GameDriver.menu(3);
		assertEquals(6, GameUiManager.currentScreen);
		// The offset is read through reflection; getInt(null) works because the field is static.
		Field scroll = GameUiManager.class.getDeclaredField("helpScrollOffset");
		scroll.setAccessible(true);
		int first = scroll.getInt(null);
		GameDriver.step();
		assertEquals(first - 3, scroll.getInt(null));
		boolean restarted = false;
		// Each frame lowers the offset by 3, so a larger value than the frame before means it
		// restarted; 400 frames bound the wait.
		for (int i = 0; i < 400 && !restarted; i++)
		{
			int before = scroll.getInt(null);
			GameDriver.step();
			restarted = scroll.getInt(null) > before;
		}
		assertTrue("the text starts over once it has left the view", restarted);
		GameDriver.press(GameDriver.RIGHT_SOFT);
		assertEquals(0, GameUiManager.currentScreen);
	}
}

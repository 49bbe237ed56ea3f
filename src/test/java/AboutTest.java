import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class AboutTest
{
	//About replaces the menu; back brings the menu again
	@Test
	public void aboutAndBack() throws Exception
	{
		GameDriver.start();
		GameDriver.menu(4);
		assertEquals(7, GameUiManager.currentScreen);
		assertEquals(-1, GameUiManager.previousScreen);
		GameDriver.press(GameDriver.RIGHT_SOFT);
		assertEquals(0, GameUiManager.currentScreen);
	}
}

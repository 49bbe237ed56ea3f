/*
 * Changes two settings rows and accepts, then checks the RMS_CONFIG record. It also checks that
 * back discards a change, and that a new GameWorld reads the saved values back. Finally it starts
 * a game and checks that difficulty 2 lowers the hero's maximum health.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import javax.microedition.lcdui.Canvas;
import javax.microedition.rms.RecordStore;

import org.junit.Test;

public class SettingsTest
{
	//Accepted settings are saved in RMS_CONFIG, read at the next start, and difficulty
	//lowers the hero's maximum health; back leaves them
	@Test
	public void acceptSavesBackLeaves() throws Exception
	{
		GameDriver.start();
		GameDriver.menu(2);
		assertEquals(5, GameUiManager.currentScreen);
		// Right on the first row, down, and right twice on the second row give the record {1, 0,
		// 2} once accepted.
		GameDriver.press(GameDriver.key(Canvas.RIGHT));
		GameDriver.press(GameDriver.key(Canvas.DOWN));
		GameDriver.press(GameDriver.key(Canvas.RIGHT));
		GameDriver.press(GameDriver.key(Canvas.RIGHT));
		GameDriver.press(GameDriver.LEFT_SOFT);
		assertEquals(0, GameUiManager.currentScreen);
		RecordStore store = RecordStore.openRecordStore("RMS_CONFIG", false);
		assertArrayEquals(new byte[] { 1, 0, 2 }, store.getRecord(1));
		store.closeRecordStore();

		// Settings is reopened; left on the first row is then dropped by back, so vibration stays
		// off.
		GameDriver.menu(0);
		GameDriver.press(GameDriver.key(Canvas.LEFT));
		GameDriver.press(GameDriver.RIGHT_SOFT);
		assertFalse("back leaves the setting", GameWorld.vibrationOn);

		// The fields are set to other values first, so matching values after the constructor can
		// only come from RMS_CONFIG.
		GameWorld.vibrationOn = true;
		GameWorld.difficulty = 0;
		new GameWorld();
		assertFalse("a later start reads the saved vibration", GameWorld.vibrationOn);
		assertEquals(2, GameWorld.difficulty);
		// Two ups from settings, the third item, reach new game.
		GameDriver.press(GameDriver.key(Canvas.UP));
		GameDriver.press(GameDriver.key(Canvas.UP));
		GameDriver.press(GameDriver.LEFT_SOFT);
		GameDriver.steps(2);
		// With difficulty 2, maximum health is 100 - 2 * 20 = 60.
		assertEquals("expert difficulty: 100 - 2 * 20", 60, GameWorld.player.stats[1]);
	}
}

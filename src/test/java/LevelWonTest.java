import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.rms.RecordStore;

import org.junit.Test;

public class LevelWonTest
{
	static void killAllEnemies()
	{
		for (int i = 0; i < 200 && GameWorld.worldState == 4; i++)
		{
			for (int j = 0; j < GameWorld.busyCount; j++)
			{
				Actor enemy = GameWorld.actors[GameWorld.busyIds[j]];
				if (enemy != null && enemy.isTargetable())
				{
					enemy.takeHit(enemy.attrs[8], enemy.attrs[9], 1, 1000);
				}
			}
			GameDriver.step();
		}
	}

	//Meeting the goal opens score screen 11; a key shows the totals, the next saves
	//RMS_GAME and opens chapter select on the next chapter, now open; the stars rate what
	//screen 11 shows, so a lost ally lowers them
	@Test
	public void scoreSaveAndNextChapter() throws Exception
	{
		GameDriver.play();
		killAllEnemies();
		assertEquals(11, GameUiManager.currentScreen);
		assertEquals("three soldiers, one of them twice, and the ambusher", 5, GameWorld.enemiesKilled);
		GameDriver.press(GameDriver.fire());
		assertEquals(11, GameUiManager.currentScreen);
		GameDriver.press(GameDriver.fire());
		assertEquals(14, GameUiManager.currentScreen);
		assertEquals(1, GameUiManager.chapterCursor[0]);
		assertEquals("full health and five kills", 3, GameUiManager.levelStars[0]);
		assertTrue(GameUiManager.isLevelUnlocked(1));
		RecordStore store = RecordStore.openRecordStore("RMS_GAME", false);
		assertEquals(GameUiManager.levelStars[0], store.getRecord(1)[0]);
		store.closeRecordStore();

		GameDriver.press(GameDriver.LEFT_SOFT);
		GameDriver.step();
		GameWorld.player.takeHit(0, 0, 1, 40);
		GameWorld.actors[4].takeHit(0, 0, 1, 1000);
		killAllEnemies();
		assertEquals(1, GameWorld.alliesLost);
		GameDriver.press(GameDriver.fire());
		GameDriver.press(GameDriver.fire());
		assertEquals("60% health, five kills and a lost ally", 2, GameUiManager.levelStars[1]);
	}
}

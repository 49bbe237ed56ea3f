/*
 * Lets the first chapter's soldiers fight until ally actor 4 kills enemy actor 1, checking damage,
 * death effects and speech. It then kills respawning actor 3 and checks that it returns at its
 * base point with 40 health and no extra kill counted. Finally it tests that actor 3 sees the hero
 * only in the open, and that as a variant-1 shooter it fires a type-3 effect.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class SoldiersTest
{
	//The two sides find and shoot each other; a death plays its effect and sparks and
	//is counted; soldiers speak; one with stats[27] > 0 comes back at its spawn point
	@Test
	public void sidesFightDieSpeakAndRespawn() throws Exception
	{
		GameDriver.play();
		Creature enemy = (Creature) GameWorld.actors[1];
		Creature ally = (Creature) GameWorld.actors[4];
		boolean spoke = false;
		// Runs at most 800 frames, stopping at the first kill; spoke records whether either
		// soldier's lineTimer was positive on any frame.
		for (int i = 0; i < 800 && GameWorld.enemiesKilled == 0; i++)
		{
			GameDriver.step();
			spoke |= ally.lineTimer > 0 || enemy.lineTimer > 0;
		}
		assertEquals("the ally shot the enemy dead", 1, GameWorld.enemiesKilled);
		assertTrue(enemy.dead);
		assertTrue("the enemy's shots hit the ally too", ally.stats[0] < ally.stats[1]);
		assertNotNull("death effect", enemy.particles[0]);
		assertNotNull("sparks", enemy.sparks);
		assertTrue(spoke);

		Creature returning = (Creature) GameWorld.actors[3];
		returning.takeHit(0, 0, 1, 100);
		// attrs[3] becomes 4 on a fatal hit, as it does for the hero in HeroHitTest.
		assertEquals(4, returning.attrs[3]);
		// The kill counter is kept so the respawn can be shown not to count again.
		int kills = GameWorld.killCounter;
		// Waits at most 100 frames for the actor to become targetable again.
		for (int i = 0; i < 100 && !returning.isTargetable(); i++)
		{
			GameDriver.step();
		}
		assertTrue("it came back", returning.isTargetable());
		assertEquals(returning.baseX, returning.attrs[8]);
		assertEquals(returning.baseY, returning.attrs[9]);
		assertEquals(40, returning.stats[0]);
		assertEquals(kills, GameWorld.killCounter);

		Hero2 hero = GameWorld.player;
		// 100 pixels left of actor 3 on the same row, the hero is in range; at (150, 500) the wall
		// tiles on column 10 lie between them.
		GameDriver.place(hero, returning.attrs[8] - 100, returning.attrs[9]);
		assertTrue(returning.playerInRange);
		GameDriver.place(hero, 150, 500);
		assertFalse("the wall hides the hero", returning.playerInRange);

		//a variant-1 shooter aims its shot at the hero in its arc
		returning.stats[19] = 1;
		returning.stats[10] = 3;
		returning.stats[15] = 256;
		returning.stats[16] = 200;
		GameDriver.place(hero, returning.attrs[8] - 100, returning.attrs[9]);
		boolean shot = false;
		// Each frame scans the whole effect pool for an effect of type 3, for at most 60 frames.
		for (int i = 0; i < 60 && !shot; i++)
		{
			GameDriver.step();
			for (int j = 0; j < Effect.pool.length; j++)
			{
				shot |= Effect.pool[j].attrs[0] == 3;
			}
		}
		assertTrue(shot);
	}
}

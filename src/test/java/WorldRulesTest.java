/*
 * Checks engine rules inside a running first chapter: the tile cells that record blocking actors,
 * line of sight through the wall column, and the option that switches the support meter off.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

//Engine rules in a running level: the cell registry, line of sight, the support switch
public class WorldRulesTest
{
	@Test
	public void registryLineOfSightAndSupportSwitch() throws Exception
	{
		Hero2 hero = GameDriver.play();
		Actor solid = GameWorld.actors[2];
		// Actor 2 blocks the cell it stands in, and that cell lists exactly one id, 2.
		assertTrue("a soldier with stats[6] = 1 blocks its cell", TileMap.isBlocked(solid.attrs[8], solid.attrs[9]));
		assertArrayEquals(new short[] { 2 }, TileMap.getActorIdsAt(solid.attrs[8], solid.attrs[9]));
		assertFalse(TileMap.isBlocked(hero.attrs[8], hero.attrs[9]));
		GameDriver.place(hero, solid.attrs[8] - 40, solid.attrs[9]);
		// After the hero moves, its start cell (88, 520) holds nothing that blocks, so the
		// registry drops a cell an actor has left.
		assertFalse("the hero is not drawn over an old cell", TileMap.isBlocked(88, 520));

		// On row 520 the wall on column 10 lies between x 88 and x 200; the second pair of points
		// is still west of the wall.
		assertFalse("the wall on column 10 hides", MathUtil.withinReach(88, 520, 200, 520));
		assertTrue(MathUtil.withinReach(88, 520, 140, 480));

		// With idleMode 0 the meter stays at 0 across five frames.
		Options.idleMode = 0;
		GameDriver.steps(5);
		assertEquals(0, Hero2.idleTicks);
	}
}

/*
 * Leaves the hero idle until the support meter is full, then presses the star key next to enemy
 * actor 2. It checks that the meter resets and that a type-5 effect appears in the pool.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

public class SupportTest
{
	//The support meter fills over 300 ticks; * then calls the support and it restarts
	@Test
	public void fullMeterCallsSupport() throws Exception
	{
		Hero2 hero = GameDriver.play();
		// Running 310 frames, 10 more than needed, shows that idleTicks stops at 300.
		GameDriver.steps(310);
		assertEquals(300, Hero2.idleTicks);
		// The hero is placed 40 pixels below actor 2, so that enemy is on screen when the support
		// arrives.
		GameDriver.place(hero, GameWorld.actors[2].attrs[8], GameWorld.actors[2].attrs[9] + 40);
		GameDriver.press(Canvas.KEY_STAR);
		assertEquals(0, Hero2.idleTicks);
		boolean bomb = false;
		for (int i = 0; i < Effect.pool.length; i++)
		{
			bomb |= Effect.pool[i].attrs[0] == 5;
		}
		assertTrue("support bombs the enemies on screen", bomb);
	}
}

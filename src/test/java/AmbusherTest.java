/*
 * Plays a level, places the hero at (300, 290) and steps frames until the ambusher reaches state
 * 4, checking that it passed the spot 18 above the hero. The next step must cost the hero 20
 * health and send the ambusher back to its start. One hit followed by two frames must then remove
 * it and count one kill.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class AmbusherTest
{
	//The ambusher jumps next to the hero, strikes it and jumps back; hits kill it
	@Test
	public void jumpsStrikesReturnsAndDies() throws Exception
	{
		Hero2 hero = GameDriver.play();
		Hero3 ambusher = (Hero3) GameWorld.actors[5];
		GameDriver.place(hero, 300, 290);
		boolean jumped = false;
		for (int i = 0; i < 60 && ambusher.attrs[3] != 4; i++)
		{
			GameDriver.step();
			jumped |= ambusher.attrs[8] == 300 && ambusher.attrs[9] == 272;
		}
		assertTrue("it jumped 18 above the hero", jumped);
		int health = hero.stats[0];
		GameDriver.step();
		assertEquals("struck for attrs[15] = 20", health - 20, hero.stats[0]);
		assertEquals(0, ambusher.attrs[3]);
		// 200 is the y value from AMBUSHER's attrs[9], the ambusher's starting point.
		assertEquals(200, ambusher.attrs[9]);

		assertTrue("it can be hit again", ambusher.takeHit(0, 0, 1, 30));
		GameDriver.steps(2);
		assertNull("removed from the world", GameWorld.actors[5]);
		assertEquals(1, GameWorld.killCounter);
	}
}

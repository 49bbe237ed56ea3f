/*
 * Hits the hero twice in a new game. It checks that the first hit lowers health and paints the
 * hero tinted red, and that the second, fatal one ends the level in screen 14.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class HeroHitTest
{
	//A hit lowers health and shows; at 0 the hero dies and the level is lost
	@Test
	public void hitThenDeathLosesTheLevel() throws Exception
	{
		Hero2 hero = GameDriver.play();
		int before = heroPixel(hero);
		// A hit of 30 leaves 70, so the hero starts this chapter with 100 health.
		hero.takeHit(0, 0, 1, 30);
		assertEquals(70, hero.stats[0]);
		assertEquals(3, hero.attrs[3]);
		GameDriver.step();
		assertTrue("the hit shows", GameWorld.heroHit);
		int tinted = heroPixel(hero);
		// The hit frame must raise the red channel over the untinted pixel and keep some green, so
		// the hero is tinted rather than painted over.
		assertTrue("tinted red with the hero still showing", (tinted >> 16 & 255) > (before >> 16 & 255) && (tinted & 0xff00) != 0);
		// Twenty frames pass before the second hit so it is not absorbed by the first.
		GameDriver.steps(20);
		// 100 is more than the 70 left, so this hit kills the hero.
		hero.takeHit(0, 0, 1, 100);
		assertEquals(4, hero.attrs[3]);
		GameDriver.steps(40);
		assertEquals(2, GameWorld.worldState);
		assertEquals("lost: back to the chapter select", 14, GameUiManager.currentScreen);
	}

	/**
	 * Reads one screen pixel 10 above the hero's position, turning world coordinates into screen
	 * ones by subtracting the camera offsets.
	 */
	private static int heroPixel(Actor hero)
	{
		int[] pixel = new int[1];
		GameDriver.screen.getRGB(pixel, 0, 1, hero.attrs[8] - GameWorld.cameraX, hero.attrs[9] - 10 - GameWorld.cameraY, 1, 1);
		return pixel[0];
	}
}

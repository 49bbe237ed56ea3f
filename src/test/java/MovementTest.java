import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

public class MovementTest
{
	//Walking, a wall stops the hero, the camera follows, a low wall and a slope turn it,
	//and the HUD slides in
	@Test
	public void heroWalksAndTerrainStopsAndTurnsIt() throws Exception
	{
		Hero2 hero = GameDriver.play();
		GameDriver.hold(Canvas.KEY_NUM6, 25);
		assertEquals("stopped before the wall on column 10", 156, hero.attrs[8]);
		GameDriver.world.keyPressed(Canvas.KEY_NUM2);
		GameDriver.hold(Canvas.KEY_NUM4, 5);
		GameDriver.world.keyReleased(Canvas.KEY_NUM2);
		assertTrue("up-left moves on both axes", hero.attrs[8] < 150);
		assertEquals(156 - hero.attrs[8], 520 - hero.attrs[9]);

		int[] pixel = new int[2];
		GameUiManager.images[15].getRGB(pixel, 0, 1, 0, 0, 1, 1);
		GameDriver.screen.getRGB(pixel, 1, 1, 8, 8, 1, 1);
		assertEquals("the health bar has slid in", pixel[0], pixel[1]);

		GameDriver.place(hero, 250, 344);
		assertEquals("the camera follows the hero", 344 - 160, GameWorld.cameraY);
		GameDriver.step();
		assertEquals("the low wall above turns the hero", 11, hero.attrs[3]);
		assertEquals(4, hero.attrs[15]);

		GameDriver.place(hero, 104, 584);
		GameDriver.hold(Canvas.KEY_NUM8, 6);
		assertEquals("the slope (type 5) takes over", 12, hero.attrs[3]);
		assertEquals(4, hero.attrs[15]);

		//a blocking -127 in the data layer draws as no actor cell
		TileMap.setLayerData((byte) 2, hero.attrs[8] + 16, hero.attrs[9], (byte) -127);
		GameDriver.step();
	}
}

/*
 * Plays the first chapter and checks each hero attack in turn: lock-on with actor 1 ahead, a held
 * fire that starts the reload bar and damages actor 1, a grenade on the 0 key, and a close-range
 * fire on actor 2. GameDriver advances the game one frame per step, so every check follows a known
 * number of frames.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

import org.junit.Test;

public class AttackTest
{
	//Lock-on, a charged shot that hits and starts the reload bar, a grenade, melee
	@Test
	public void lockOnShootGrenadeMelee() throws Exception
	{
		Hero2 hero = GameDriver.play();
		Actor enemy = GameWorld.actors[1];
		// Puts the hero 80 pixels left of actor 1 on the same row; place also runs one frame, so
		// the lock-on is already set when it is checked.
		GameDriver.place(hero, enemy.attrs[8] - 80, enemy.attrs[9]);
		assertEquals("the enemy ahead is locked on", 1, hero.targetId);
		assertTrue(Hero2.lockedOn);

		// keyPressed is called directly, not through press, so fire stays held across the frames
		// stepped below.
		GameDriver.world.keyPressed(GameDriver.fire());
		// Fire is held for at most 30 frames and released as soon as effectOn turns true, so a
		// shot that never starts ends the loop instead of hanging it.
		for (int i = 0; i < 30 && !hero.effectOn; i++)
		{
			GameDriver.step();
		}
		GameDriver.world.keyReleased(GameDriver.fire());
		assertTrue("a shot starts the reload bar", hero.effectOn);
		Graphics g = GameDriver.screen.getGraphics();
		hero.paintEffectFrame(g, hero.attrs[8] - 18, hero.attrs[9] - 50, 1, 5, hero.stats[7]);
		// 240 is the width of the screen image, so painting the bar must leave the whole width as
		// the clip.
		assertEquals("the bar leaves the full clip to what is drawn next", 240, g.getClipWidth());
		GameDriver.steps(8);
		assertEquals("the shot hit for stats[9] = 30", 10, enemy.stats[0]);

		GameDriver.press(Canvas.KEY_NUM0);
		GameDriver.steps(8);
		assertEquals(9, Hero2.ammo);

		GameDriver.steps(30);
		Actor near = GameWorld.actors[2];
		GameDriver.place(hero, near.attrs[8] - 30, near.attrs[9]);
		// Health is read before the close attack so the last assertion can show the hero took
		// nothing from its own strike.
		int health = hero.stats[0];
		GameDriver.hold(GameDriver.fire(), 20);
		assertTrue("close up the attack is the 5000 knock-back", near.stats[0] <= -4000);
		assertEquals("the hero is not in its own strike", health, hero.stats[0]);
	}
}

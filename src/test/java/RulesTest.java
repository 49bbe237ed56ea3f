/*
 * Checks engine rules without starting the MIDlet. It covers the angle scale and its agreement
 * with actor directions, the arc and radius test, an animation sequence wrapping back to its
 * start, and key presses that last one frame while holds last until release.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

//The game rules that need no running MIDlet
public class RulesTest
{
	@Test
	public void anglesAgreeWithActorDirections()
	{
		// Angles run 256 to a full turn: straight down (0, 10) is 64, a quarter turn, and left
		// (-10, 0) is 128.
		assertEquals(64, MathUtil.angle(0, 10));
		assertEquals(128, MathUtil.angle(-10, 0));
		// offsetX and offsetY turn a length and an angle into a vector: 100 at angle 64 gives (0,
		// 100).
		assertEquals(0, MathUtil.offsetX(100, 64));
		assertEquals(100, MathUtil.offsetY(100, 64));
		assertEquals("down", 0, Actor.directionFromDelta(0, 10, 8));
		assertEquals("right", 2, Actor.directionFromDelta(10, 0, 8));
		// The diagonal up-left direction maps to the same angle that angleToOffset gives direction
		// 5 of 8.
		assertEquals(Actor.angleToOffset(5, 8), MathUtil.angle(-10, -10));
		// sqrt rounds down: 60 squared is 3600, so 3601 still gives 60.
		assertEquals(60, MathUtil.sqrt(3601));
	}

	@Test
	public void arcTestsAngleAndRadius()
	{
		// By these cases the arguments are the origin, the facing angle, the arc width, the radius
		// and the point tested; (100, 10) lies near facing 0 and within 160.
		assertTrue(MathUtil.withinArc(0, 0, 0, 96, 160, 100, 10));
		assertFalse("outside the 96 arc", MathUtil.withinArc(0, 0, 0, 96, 160, 0, 100));
		assertFalse("past the radius", MathUtil.withinArc(0, 0, 0, 96, 160, 200, 0));
		// An arc of 256 covers the whole turn, so a point straight behind still counts.
		assertTrue("a full turn sees behind", MathUtil.withinArc(0, 0, 0, 256, 160, -100, 0));
		// Facing 250 is 6 short of a full turn, so a point at angle 0 falls inside the arc across
		// the wrap.
		assertTrue(MathUtil.withinArc(250, 0, 0, 96, 160, 100, 0));
	}

	@Test
	public void sequenceWrapsToStart()
	{
		Animation anim = GameWorld.animations[0];
		short[] pos = new short[2];
		int steps = 0;
		do
		{
			// Calls are counted until both position values return to zero; the count must equal
			// the frame count times the first part's extent.
			anim.setFrameDirection(5, pos);
			steps++;
		}
		while (pos[0] != 0 || pos[1] != 0);
		assertEquals(anim.getFrameCount(5) * anim.getPartExtent(5, 0), steps);
	}

	@Test
	public void pressLastsOneFrameHoldUntilRelease()
	{
		// After nextFrame the key reads as pressed for one frame only, while isDown stays true
		// until keyReleased.
		Input.keyPressed(64);
		Input.nextFrame();
		assertTrue(Input.isKeyPressed(65));
		Input.nextFrame();
		assertFalse(Input.isKeyPressed(65));
		assertTrue(Input.isDown(65));
		Input.keyReleased(64);
		assertFalse(Input.isDown(65));
		assertFalse(Input.isAnyKeyPressed());
	}
}

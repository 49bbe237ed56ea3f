import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class ScriptTest
{
	//The ally follows clip 0 of stage 0 (120,470 at time 0, 200,470 at time 20, end at 30)
	@Test
	public void actorFollowsItsClip() throws Exception
	{
		GameDriver.play();
		Actor ally = GameWorld.actors[4];
		assertEquals(0, ally.clipIndex);
		GameDriver.steps(30);
		assertEquals("halfway between the rows at time 10", 160, ally.attrs[8]);
		GameDriver.steps(30);
		assertEquals(200, ally.attrs[8]);
		assertEquals(470, ally.attrs[9]);
		GameDriver.steps(31);
		assertEquals("the clip ended", -1, ally.clipIndex);
	}
}

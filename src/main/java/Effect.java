/*
 * Keeps a fixed pool of 80 bullets that AnimTable.spawn fills and updateAll advances each game
 * frame. A bullet moves a weapon-dependent number of pixels straight toward its target and checks
 * the opposing side's actors for a body-box hit. It frees its slot by setting attrs[0] back to -1,
 * either on a hit or on arrival. clear frees every slot when a level starts.
 */
import javax.microedition.lcdui.Graphics;

/*
 * 飞行中的子弹，共80个。attrs：0武器（-1为空闲），3状态，8、9坐标
 */
public final class Effect
{
	public static final Effect[] pool = new Effect[80];
	
	static
	{
		for (int i = 0; i < pool.length; i++)
		{
			pool[i] = new Effect();
		}
	}
	
	public short[] attrs = { -1, 0, 0, 0, 0, 0, 0, 0, 0, 0 };
	
	private int targetX, targetY, side, power;
	
	private short[] pos = new short[2];
	
	public final void launch(int x, int y, int weapon, int tx, int ty, int side, int power)
	{
		attrs[0] = (short) weapon;
		attrs[8] = (short) x;
		attrs[9] = (short) y;
		targetX = tx;
		targetY = ty;
		this.side = side;
		this.power = power;
	}
	
	public static final void clear()
	{
		for (int i = 0; i < pool.length; i++)
		{
			pool[i].attrs[0] = -1;
		}
	}
	
	//飞一步，碰到对方角色的身体框就打中它；到达目标点后消失
	public static final void updateAll()
	{
		for (int i = 0; i < pool.length; i++)
		{
			Effect effect = pool[i];
			if (effect.attrs[0] >= 0)
			{
				int speed = AnimTable.speeds[effect.attrs[0]];
				int dx = effect.targetX - effect.attrs[8];
				int dy = effect.targetY - effect.attrs[9];
				// Arrival is tested before dividing, which keeps a zero distance out of the
				// division, and the last short step snaps exactly onto the target.
				int distance = MathUtil.distance(dx, dy);
				if (distance <= speed)
				{
					effect.attrs[8] = (short) effect.targetX;
					effect.attrs[9] = (short) effect.targetY;
				}
				else
				{
					// Integer steps truncate: dx 30, dy 40, distance 50 and speed 16 give a move
					// of (9, 12).
					effect.attrs[8] += dx * speed / distance;
					effect.attrs[9] += dy * speed / distance;
				}
				// The hit test runs after the move, so a bullet that lands on its target point can
				// still hit someone before its slot is freed.
				if (effect.hit() || distance <= speed)
				{
					effect.attrs[0] = -1;
				}
			}
		}
	}
	
	private boolean hit()
	{
		// Side 25 searches busyIds and any other side searches hostileIds; only the first actor
		// whose body box holds the point takes the hit.
		int[] ids = side == 25 ? GameWorld.busyIds : GameWorld.hostileIds;
		int count = side == 25 ? GameWorld.busyCount : GameWorld.hostileCount;
		for (int i = 0; i < count; i++)
		{
			Actor actor = GameWorld.actors[ids[i]];
			if (actor != null && actor.isTargetable())
			{
				short[] box = actor.getBodyBox();
				if (Geometry.contains(attrs[8], attrs[9], box[0], box[1], box[2], box[3]))
				{
					actor.takeHit(attrs[8], attrs[9], 1, power);
					return true;
				}
			}
		}
		return false;
	}
	
	public final void paint(Graphics g, int x, int y)
	{
		GameWorld.animations[GameWorld.effectIds[71]].drawSequence(g, AnimTable.sequences[attrs[0]], pos, x, y, false);
	}
}

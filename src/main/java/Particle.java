/*
 * Plays one animation sequence at a position plus an offset. GameWorld.drawLayer calls
 * drawParticle on each paint and frees the particle once it returns true.
 */
import javax.microedition.lcdui.Graphics;

/*
 * 特效粒子：播放一个动画序列，画在给定位置偏移(dx, dy)处
 */
public final class Particle
{
	//动画下标和序列
	public short anim, seq;
	
	//世界坐标（世界特效用）
	public int x, y;
	
	public int dx, dy;
	
	//循环时共播放frames遍，否则播放一遍
	public boolean loop;
	
	public int frames;
	
	public int depth;
	
	private short[] pos = new short[2];
	
	public Particle(short anim, short seq, int x, int y, int dx, int dy, boolean loop, byte frames, int depth)
	{
		reset(anim, seq, x, y, loop, frames);
		this.dx = dx;
		this.dy = dy;
		this.depth = depth;
	}
	
	public final void reset(short anim, short seq, int x, int y, boolean loop, int frames)
	{
		this.anim = anim;
		this.seq = seq;
		this.x = x;
		this.y = y;
		this.loop = loop;
		this.frames = frames;
		pos[0] = 0;
		pos[1] = 0;
	}
	
	//只画这一层的粒子；播放完时返回true
	public final boolean drawParticle(Graphics g, int x, int y, int depth)
	{
		if (depth != this.depth)
		{
			return false;
		}
		GameWorld.animations[anim].drawSequence(g, seq, pos, x + dx, y + dy, false);
		// The position is back at (0,0) right after a full cycle; a looping particle with frames 3
		// finishes after its third cycle, and a non-looping one after its first.
		return pos[0] == 0 && pos[1] == 0 && (!loop || --frames <= 0);
	}
}

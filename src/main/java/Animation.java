/*
 * Provides placeholder sprites in which every sequence has the same part count, step count and
 * boxes. Each frame is drawn as a solid rectangle the size of the body box. Callers keep a
 * two-short play position {part, step}; drawSequence draws that position and then advances it
 * through setFrameDirection. getBox returns fresh box copies, and only the 16 melee sequences move
 * the attack box 40 pixels toward the facing.
 */
import javax.microedition.lcdui.Graphics;

/*
 * 动画：若干序列，每个序列由若干部分组成，每部分有一帧、步数(extent)、标志和框（1身体，2攻击）。
 * 美术是占位的：每帧画成身体框大小的纯色块，部分0用color，其余用暗一些的颜色；
 * 所有序列的部分数、步数和框都相同，最后一部分带标志（命中、射击的时刻）；
 * 只有近战序列的攻击框移到朝向前方40处，不碰到自己的身体框。
 */
public final class Animation
{
	private final int partCount;
	
	private final int extent;
	
	private final int color;
	
	private final short[] bodyBox;
	
	private final short[] attackBox;
	
	//近战序列：从meleeSeq起16个朝向（同Actor.angleToOffset），-1为没有
	public int meleeSeq = -1;
	
	public Animation(int partCount, int extent, int color, short[] bodyBox, short[] attackBox)
	{
		this.partCount = partCount;
		this.extent = extent;
		this.color = color;
		this.bodyBox = bodyBox;
		this.attackBox = attackBox;
	}
	
	//返回框的副本，调用者会平移它
	public final short[] getBox(byte type, int seq, int part)
	{
		short[] box = new short[4];
		// Any type other than 1 selects the attack box, and because the result is a copy, callers
		// can translate it without changing the shared array.
		System.arraycopy(type == 1 ? bodyBox : attackBox, 0, box, 0, 4);
		if (type == 2 && meleeSeq >= 0 && seq >= meleeSeq && seq < meleeSeq + 16)
		{
			int angle = Actor.angleToOffset(seq - meleeSeq, 16);
			MathUtil.translate(box, MathUtil.offsetX(40, angle), MathUtil.offsetY(40, angle));
		}
		return box;
	}
	
	//序列的部分数
	public final int getFrameCount(int seq)
	{
		return partCount;
	}
	
	//部分的步数
	public final int getPartExtent(int seq, int part)
	{
		return extent;
	}
	
	public final int getFrameFlag(int seq, int part)
	{
		return part == partCount - 1 ? 1 : 0;
	}
	
	//画一部分，不前进
	public final void drawFrame(Graphics g, int seq, int part, int x, int y, boolean flip)
	{
		// Halving each channel darkens every part after the first, and the mask drops the bit
		// shifted down from the next channel, so 0x2f8f2f becomes 0x174717.
		g.setColor(part == 0 ? color : (color >> 1) & 0x7f7f7f);
		g.fillRect(x + bodyBox[0], y + bodyBox[1], bodyBox[2] - bodyBox[0], bodyBox[3] - bodyBox[1]);
	}
	
	//画pos[0]部分并前进一步，放完回到(0,0)
	public final void drawSequence(Graphics g, int seq, short[] pos, int x, int y, boolean flip)
	{
		drawFrame(g, seq, pos[0], x, y, flip);
		setFrameDirection(seq, pos);
	}
	
	//前进一步，不画
	public final void setFrameDirection(int seq, short[] pos)
	{
		// With extent 3 and 2 parts, the position runs (0,1), (0,2), (1,0), (1,1), (1,2) and
		// returns to (0,0) on the sixth call.
		if (++pos[1] >= extent)
		{
			pos[1] = 0;
			if (++pos[0] >= partCount)
			{
				pos[0] = 0;
			}
		}
	}
}

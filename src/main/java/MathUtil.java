/*
 * Integer helpers for the game: trigonometry on a 256-step circle from a cosine table scaled by
 * 65536, a nearest-angle search, and an integer square root. It also provides arc and
 * line-of-sight tests, box overlap and translucent fills.
 */
import java.util.Random;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/*
 * 数学工具：角度一圈256，0向右(+x)，64向下(+y)；区域为{left, top, right, bottom}
 */
public final class MathUtil
{
	public static final Random random = new Random();
	
	//cos表，放大65536倍
	private static final int[] COS = new int[256];
	
	static
	{
		for (int i = 0; i < 256; i++)
		{
			// Rounding with floor(x + 0.5) keeps COS[0] exactly 65536 and COS[64] exactly 0.
			COS[i] = (int) Math.floor(Math.cos(i * Math.PI / 128) * 65536 + 0.5);
		}
	}
	
	private static int cos(int angle)
	{
		return COS[angle & 255];
	}
	
	private static int sin(int angle)
	{
		// A quarter-turn shift gives sine, so angle 64 points along +y and offsetY(40, 64) is 40.
		return COS[(angle - 64) & 255];
	}
	
	//0到n-1的随机数
	public static final int randomInt(int n)
	{
		return random.nextInt(n);
	}
	
	//百分之percent的机会
	public static final boolean chance(int percent)
	{
		return chance(percent, 100);
	}
	
	//total次里有count次的机会
	public static final boolean chance(int count, int total)
	{
		return random.nextInt(total) < count;
	}
	
	//沿角度走distance后的X增量
	public static final int offsetX(int distance, int angle)
	{
		// The product has to fit in an int, so distance stays below 32768, and the division
		// truncates toward zero.
		return distance * cos(angle) / 65536;
	}
	
	public static final int offsetY(int distance, int angle)
	{
		return distance * sin(angle) / 65536;
	}
	
	//(dx, dy)的角度，取最接近的一格
	public static final int angle(int dx, int dy)
	{
		int best = 0;
		long bestDot = Long.MIN_VALUE;
		for (int a = 0; a < 256; a++)
		{
			// The largest dot product marks the table direction closest to (dx, dy); for (0, 0)
			// every dot is 0, so the first angle, 0, wins.
			long dot = (long) dx * cos(a) + (long) dy * sin(a);
			if (dot > bestDot)
			{
				bestDot = dot;
				best = a;
			}
		}
		return best;
	}
	
	public static final int sqrt(int value)
	{
		// Floor square root worked out bit by bit: sqrt(50) is 7, and a negative value returns 0.
		int root = 0;
		int bit = 1 << 30;
		while (bit > value)
		{
			bit >>= 2;
		}
		while (bit != 0)
		{
			if (value >= root + bit)
			{
				value -= root + bit;
				root = (root >> 1) + bit;
			}
			else
			{
				root >>= 1;
			}
			bit >>= 2;
		}
		return root;
	}
	
	public static final int distance(int dx, int dy)
	{
		// dx*dx + dy*dy has to stay within int range, which is about 46340 on one axis alone.
		return sqrt(dx * dx + dy * dy);
	}
	
	/*
	 * 目标点是否在扇形内：以(x, y)为圆心，半径radius，朝向angle，张角arc（256为整圈）
	 */
	public static final boolean withinArc(int angle, int x, int y, int arc, int radius, int tx, int ty)
	{
		int dx = tx - x;
		int dy = ty - y;
		if (dx * dx + dy * dy > radius * radius)
		{
			return false;
		}
		if (arc >= 256 || (dx == 0 && dy == 0))
		{
			return true;
		}
		// The difference is folded into 0..128: facing 0 with target angle 250 gives 6, which is
		// inside an arc of 96 whose half is 48.
		int diff = (angle(dx, dy) - angle) & 255;
		if (diff > 128)
		{
			diff = 256 - diff;
		}
		return diff <= (arc >> 1);
	}
	
	//两点之间没有墙挡住视线（每8像素查一次地图）
	public static final boolean withinReach(int x, int y, int tx, int ty)
	{
		int steps = distance(tx - x, ty - y) >> 3;
		// Only interior samples are checked, so points less than 16 apart are always reported as
		// reachable.
		for (int i = 1; i < steps; i++)
		{
			if (TileMap.isBlockedFor(x + (tx - x) * i / steps, y + (ty - y) * i / steps, 0))
			{
				return false;
			}
		}
		return true;
	}
	
	public static final boolean intersects(short[] a, short[] b)
	{
		// Strict comparisons mean boxes that only share an edge do not intersect.
		return a[0] < b[2] && b[0] < a[2] && a[1] < b[3] && b[1] < a[3];
	}
	
	public static final void translate(short[] box, int x, int y)
	{
		box[0] += x;
		box[1] += y;
		box[2] += x;
		box[3] += y;
	}
	
	//半透明填充，color为ARGB
	public static final void fillTranslucentRect(Graphics g, int x, int y, int w, int h, int color)
	{
		if (w <= 0 || h <= 0)
		{
			return;
		}
		// A full-screen call builds a 240 by 320 ARGB image of 76800 ints each time.
		int[] argb = new int[w * h];
		for (int i = 0; i < argb.length; i++)
		{
			argb[i] = color;
		}
		g.drawImage(Image.createRGBImage(argb, w, h, true), x, y, Graphics.TOP | Graphics.LEFT);
	}
	
	//描边文字：outline描边，fill字色
	public static final void drawOutlinedString(Graphics g, String text, int x, int y, int anchor, int outline, int fill)
	{
		GameUiManager.drawOutlinedText(g, text, new int[] { 0, x, y, 0, 0 }, outline, fill, anchor);
	}
}

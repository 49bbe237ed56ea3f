/*
 * Turns key events into per-frame bit masks. The UI thread updates down and latched through
 * keyPressed and keyReleased, and the game loop calls nextFrame once per frame to move latched
 * into pressed. Because of that, even a tap released before the frame began counts as pressed for
 * exactly one frame. The methods that touch latched are synchronized between the two threads.
 */
import javax.microedition.lcdui.Canvas;

//按键状态：每个键一个位
public final class Input
{
	//按住的键
	private static int down;
	
	//本帧按下的键
	private static int pressed;
	
	//两帧之间按下的键，下一帧开始时交给pressed
	private static int latched;
	
	/*
	 * 键码转成位：上1 下2 左4 右8，数字键k为16<<k，*为16384，#为32768，
	 * 左软键65536，右软键131072，中间键262144
	 */
	public static final int toBit(Canvas canvas, int keyCode)
	{
		// Digits are tested before getGameAction so that number keys, which phones often also map
		// to directions, keep their own bits; KEY_NUM5 gives 16 << 5 = 512.
		if (keyCode >= Canvas.KEY_NUM0 && keyCode <= Canvas.KEY_NUM9)
		{
			return 16 << (keyCode - Canvas.KEY_NUM0);
		}
		switch (keyCode)
		{
			case Canvas.KEY_STAR:
				return 16384;
			case Canvas.KEY_POUND:
				return 32768;
			case -6:
				return 65536;
			case -7:
				return 131072;
		}
		switch (canvas.getGameAction(keyCode))
		{
			case Canvas.UP:
				return 1;
			case Canvas.DOWN:
				return 2;
			case Canvas.LEFT:
				return 4;
			case Canvas.RIGHT:
				return 8;
			case Canvas.FIRE:
				return 262144;
		}
		return 0;
	}
	
	public static final synchronized void keyPressed(int bit)
	{
		down |= bit;
		latched |= bit;
	}
	
	public static final synchronized void keyReleased(int bit)
	{
		down &= ~bit;
	}
	
	//每帧开始时调用
	public static final synchronized void nextFrame()
	{
		pressed = latched;
		latched = 0;
	}
	
	public static final boolean isKeyPressed(int mask)
	{
		return (pressed & mask) != 0;
	}
	
	public static final boolean isDown(int mask)
	{
		return ((down | pressed) & mask) != 0;
	}
	
	public static final boolean isAnyKeyPressed()
	{
		return pressed != 0;
	}
}

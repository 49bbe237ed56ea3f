//每种武器的数据（下标为武器编号，5是手雷）
public final class AnimTable
{
	//开火后装弹条开始的帧和持续的帧数
	public static final short[] startFrames = { 1, 1, 1, 1, 1, 1 };
	
	public static final short[] frameCounts = { 14, 20, 24, 30, 30, 20 };
	
	//子弹的动画序列和每帧飞行的像素
	public static final short[] sequences = { 90, 91, 92, 90, 91, 92 };
	
	/**
	 * Pixels per update that Effect.updateAll moves a bullet of this weapon toward its target
	 * point.
	 */
	public static final byte[] speeds = { 16, 14, 12, 16, 12, 10 };
	
	//从(x, y)向(tx, ty)发射一颗子弹，side是开火方（25主角一方，21敌方），power是伤害
	public static final void spawn(int x, int y, int weapon, int tx, int ty, int side, int power)
	{
		for (int i = 0; i < Effect.pool.length; i++)
		{
			// A slot is free while attrs[0] is negative, and when all slots are busy the shot is
			// dropped without notice.
			if (Effect.pool[i].attrs[0] < 0)
			{
				Effect.pool[i].launch(x, y, weapon, tx, ty, side, power);
				return;
			}
		}
	}
}

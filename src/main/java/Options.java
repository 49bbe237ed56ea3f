//支援：关卡允许时支援计量条充满后按*键呼叫
public final class Options
{
	//0表示本关没有支援，由关卡数据设定
	public static int idleMode;
	
	public static final int getIdleMode()
	{
		return idleMode;
	}
	
	//支援到达：向屏幕内每个敌人投下一枚炸弹
	public static final void onIdleTimeout()
	{
		// Only targetable enemies inside the 240 by 320 view are bombed; each bomb is a weapon-5
		// bullet for side 25 with power 100, falling from 160 above the enemy to 18 above its
		// position.
		for (int i = 0; i < GameWorld.busyCount; i++)
		{
			Actor actor = GameWorld.actors[GameWorld.busyIds[i]];
			if (actor != null && actor.isTargetable()
					&& Geometry.contains(actor.attrs[8] - GameWorld.cameraX, actor.attrs[9] - GameWorld.cameraY, 0, 0, 240, 320))
			{
				AnimTable.spawn(actor.attrs[8], actor.attrs[9] - 160, 5, actor.attrs[8], actor.attrs[9] - 18, 25, 100);
			}
		}
	}
}

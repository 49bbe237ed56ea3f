/*
 * Abstract base for every on-screen character. It keeps nearly all per-actor data in the short
 * array attrs: class in [0], flag bits in [2], logic state in [3], timer in [4], animation and
 * frame in [6] and [7], position in [8] and [9], and direction in [15] and [16]. setAttrs must run
 * before any other method that reads attrs, and it calls the subclass hook onInit last. runState
 * dispatches on attrs[3] to overridable hooks. Movement methods compute a candidate moveX/moveY
 * with stepDirection, test it against TileMap and other actors' bounds, then commit it through
 * setPosition, which also rebuilds bounds. Script playback, speech bubbles, health bars, particle
 * effects and sparks are drawn from the same attrs and stats arrays.
 */
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

//角色
public abstract class Actor {
	//状态值，在逻辑中做判断
	public  int  state;        
	
	//上一个状态
	public  int  prevState;
	
	/*
	 * 角色属性数组
	 * 		0|class:	  角色种类
	 *	 	1|actorID: 	  角色id
	     	2|flag: 	  角色标志
		 	3|state:	  状态(逻辑用)
		 	4|time:		  计时器
		 	6|animID: 	  动画id
		 	7|frameID: 	  帧id
		 	8|actorX:	  x坐标
		 	9|actorY:	  y坐标
		 	10-13:        帧区域
		 	15-16|dir: 	  角色方向
	 */
	public short[] attrs;					//属性
	
	
	//数值
	public short[] stats;                
	
	
	//基准坐标
	public short  baseX, baseY;
	
	//默认碰撞区域
	public static final short[] defaultBounds = {-10, -10, 4, 4};

	
	//角色用
	public short[] bounds = new short[4];        //碰撞区域
	
	
	//旧的碰撞区域
	public short[] savedBounds = new short[4];
	
	/**
	 * Half width and half height used by tryMoveAvoid to probe tiles beyond the actor's centre.
	 * With 16, a step to the right checks column x+16 at rows y-15, y and y+15.
	 */
	public static final short[] halfSize = {16,16};
	
	public int tick; //计时器
	
	//角色图形图片id
	public int iconId = -1;
	
	//存一下X，Y坐标，用来计算移动前的区域
	public short moveX, moveY;
	
	//上一个动作状态
	public short lastState;
	
	//状态计时
	public short actionTimer;
	
	//当前帧的部分序号
	public short[] targetPos = new short[2]; 
	
	/*
	 * 目标地点  
	 * ・destX     目标的X坐标
	 * ・destY     目标的Y坐标
	 */
	public short destX, destY;
	
	//结束之后的方向
	public short endDir;
	
	/**
	 * Counts steps that tryMoveDir found blocked. moveToTarget gives up the walk once it reaches
	 * 4, and walkTo resets it to 0.
	 */
	public int stuckCount;
	
	//跑步中的角色数
	public static byte runningCount;
	
	/**
	 * Shared buffer returned by getFrameBounds, so each call overwrites what an earlier caller
	 * received.
	 */
	public short[] absoluteBounds = new short[4];
	
	//getFrameRect取到的攻击区域
	public short[] frameBounds;
	
	public byte[][] animData; 
	
	public byte[][] animDataAlt;
	
	public short layer;
	
	public short groupId = 0;
	
	public byte[] scr;
	
	//被消灭的角色的状态
	public boolean dead;
	
	//一般动作用的队列
	public Vector actionQueue = new Vector();
	
	/*
	 * 粒子类的数组（特效）
	 */
	public Particle[] particles = new Particle[20];
	
	//动作是否结束
	public boolean done = false;
	
	//脚本组序号，脚本结束后为-1
	public int clipIndex;
	
	//脚本当前行
	public int frameIndex = 0;
	
	//发言用
	
	//警戒时语句
	public final static String[][] alertLines = 
	{
		{"冲呀！"}, {"为了人民的胜利"}, {"救命呀！"}, 
		{"救命呀！"}, {"八格牙路！"}, {"冲呀！"}
	};
	
	//待机时语句
	public final static String[][] idleLines = 
	{
		{"看我大刀！"}, {"砍死你！"}, {"谁来带我离开这里呀"},
		{"谁来带我离开这里呀"}, {"杀呀！"}, {"你们死了死了的"}
	};
	
	//死亡时语句
	public final static String[][] deathLines = 
	{
		{"胜利属于人民！！"}, {"啊！！"}, {"啊！！"},
		{"啊！！"}, {"天皇万岁！"}, {"啊！"}
	};
	
	//发言显示计时
	public int lineTimer;
	
	//计时，到点的时候讲话
	public int lineCooldown;
	
	//是否隐藏发言框
	public boolean hideSpeech;
	
	/**
	 * Lines picked by updateSpeech from the tables above and drawn by paintSpeech. It stays null
	 * until the first pick.
	 */
	public String[] currentLine;
	
	/*
	 * 粒子类数组(火花效果用)
	 */
	public Particle[] sparks; 
	
	/*
	 * 粒子类的数据如下（火花效果用）
	 * - 0：阶段
	 * - 1：速度
	 * - 2：速度变化量
	 * - 3：X坐标
	 * - 4：Y坐标
	 * - 5：角度（共256个角度）
	 */
	public int [][] sparkData;    
	
	/**
	 * True while updateEffectFrame has effectFrame inside the effect's frame window.
	 */
	public boolean effectOn = false;
	
	/**
	 * updateEffectFrame only advances this once it is at or past AnimTable.startFrames for the
	 * effect. From 0 it moves only when that start frame is 0.
	 */
	public int effectFrame = 0;
	
	//将状态清空
	public final void clearStates() 
	{
		// Only the state fields are reset; attrs[3] is untouched, so runState keeps dispatching on
		// the old logic state.
		state = -1;
		prevState = -1;
	}
	
	//设定属性数组
	public void setAttrs(short[] attrs) 
	{
		// Cleared so a re-initialised actor shows speech again after setState(4) may have hidden
		// it.
		hideSpeech = false;
		this.attrs = attrs;
		
		// attrs is assigned before registerActor, and baseX/baseY are read after it. So they hold
		// whatever registerActor leaves in attrs[8] and attrs[9].
		GameWorld.registerActor(this);
		
		// A snapshot only; later moves change attrs[8] and attrs[9] but not these.
		baseX = this.attrs[8];
		baseY = this.attrs[9];
		
		// Bounds are left, top, right, bottom corners. At (100, 50) the default offsets give {90,
		// 40, 104, 54}.
		computeBounds(defaultBounds);
		
		// Runs last, so the subclass sees attrs, base coordinates and bounds already filled in.
		onInit();
	}
	
	
	//清空掉所有队列动作
	public final void clearQueue() 
	{
		actionQueue.removeAllElements();
	}
	
	//设定标志（覆盖型）
	public final void addFlags(int flags) 
	{
		// Flags live in the short attrs[2]. The compound assignment narrows to short, so bits
		// above 15 in flags are dropped.
		attrs[2] |= flags;
	}
	
	//关闭标志（覆盖型）
	public final void removeFlags(int flags) 
	{
		attrs[2] &= (~flags);
	}
	
	//活动标志
	public final boolean hasFlags(int flags) 
	{
		// True if any of the given bits is set, not all of them: hasFlags(8 | 16) is true when
		// only 8 is set.
		return ((attrs[2] & flags) != 0);
	}
	
	// 角色种类是否有此种flags
	public static final boolean hasFlagOf(Actor actor, int flags) 
	{
		// Class-level flags come from GameWorld.classFlags indexed by the actor's class in
		// attrs[0], not from its own attrs[2].
		return ((GameWorld.classFlags[actor.attrs[0]] & flags) != 0);
	}
	
	public final boolean hasClassFlag(int flags) 
	{
		return bitsSet(GameWorld.classFlags[attrs[0]], flags);
	}
	
	//和and一样
	public static final boolean bitsSet(int value, int mask) 
	{
		return ((value & mask) != 0);
	}
	
	//根据属性数组的动画ID返回动画
	public final Animation getAnimation() 
	{
		// Returns null after logging when the slot is empty. If the lookup throws, for example an
		// animID past the array end, the exception is printed and animation is still null when
		// returned.
		Animation animation = null;
		try {
			
			/*
			 * 根据分配的角色的图形序号 得到animations中的动画
			 */
			int animID = attrs[6];
			// A negative animID marks an actor with no animation and returns null without logging.
			if (animID < 0) {
				return null;
			}
			animation = GameWorld.animations[animID];	
			
			//如果animation存在则返回
			if (animation != null) {
				return animation;
			}
			System.out.println(">>ERROR：动画资源没有载入 =null!! getAnimation(): Cant paint! maybe you don't set "
							+ "\"Pack Anim?\" to \"No\"!! "
							+ "Or you dont select this animation into this scene! Or has error in load animation\n"
							+ "\tactorID=" + attrs[1] + "\n" + "\tclassID="
							+ attrs[0]);
			return null;
		} catch (Exception ex) 
		{
			ex.printStackTrace();
		}
		return animation;
	}
	
	
	//帧区域
	public final short[] getFrameBounds() 
	{
		// attrs[10..13] are copied into the shared absoluteBounds array, not into a new array.
		absoluteBounds[0] = attrs[10];
		absoluteBounds[1] = attrs[11];
		absoluteBounds[2] = attrs[12];
		absoluteBounds[3] = attrs[13];

		return absoluteBounds;
	}
	
	//从动画里取区域并平移到坐标
	public static final short[] getFrameRect(short animID, short frameID,
			short dir, int x, int y) 
	{
		Animation anim = GameWorld.animations[animID];
		// Box kind 2 is the one getAttackBox reads; kind 1 is read by getBodyBox and
		// loadBodyFrame.
		short[] bounds = anim.getBox((byte) 2, frameID, dir);
		
	
		MathUtil.translate(bounds, x, y);
		return bounds;
	}
	
	/*
	 * attack框数据
	 */
	public final short[] getAttackBox() 
	{
		// No null or range check here, unlike paint: attrs[6] must name a loaded animation.
		// targetPos[0] fills the third getBox argument, and the box is offset by the actor
		// position.
		short[] bounds = GameWorld.animations[attrs[6]].getBox((byte) 2,
				attrs[7], targetPos[0]);
		
		MathUtil.translate(bounds, attrs[8], attrs[9]);
		
		
		return bounds;
	}
	
	/*
	 * 各个角色的body框
	 */
	
	public final short[] getBodyBox() 
	{
		// Same lookup as getAttackBox but with box kind 1, offset to world coordinates by attrs[8]
		// and attrs[9].
		short[] bounds = GameWorld.animations[attrs[6]]
		                    .getBox((byte) 1, attrs[7], targetPos[0]);
		
		MathUtil.translate(bounds, attrs[8], attrs[9]);
		return bounds;
	}
	
	/*
	 * 移动前的body框判定
	 */
	public final void loadBodyFrame(int id) 
	{
		// Reads the body box of frame id with 0 as the third argument and keeps it in savedBounds.
		// refreshBounds re-applies it after every setPosition.
		Animation animation = GameWorld.animations[attrs[6]];
		
		short[] bounds = animation.getBox((byte) 1, id, 0);
		computeBounds(bounds);
		// computeBounds writes only this.bounds, so bounds here still holds the frame-relative
		// offsets that are saved.
		System.arraycopy(bounds, 0, savedBounds, 0, 4);
		computeBounds(bounds);
	}
	
	//用保存的区域重新计算碰撞区域
	public final void refreshBounds() 
	{
		// savedBounds starts as all zeros. Until loadBodyFrame fills it, every setPosition
		// collapses bounds to the single point (x, y).
		computeBounds(savedBounds);
	}
	
	/*
	 * 计算每个角色的碰撞区域
	 */
	public final short[] computeBounds(short[] bounds) 
	{
		/*
		 * 根据角色的坐标求出碰撞区域
		 */
		this.bounds[0] = 
				(short) (this.attrs[8] + bounds[0]);
		this.bounds[1] = 
				(short) (this.attrs[9] + bounds[1]);
		this.bounds[2] = 
				(short) (this.attrs[8] + bounds[2]);
		this.bounds[3] = 
				(short) (this.attrs[9] + bounds[3]);
		// Returns the actor's own bounds field, so callers share it with later moves.
		return this.bounds;
	}
	
	/*
	 * 
	 * 计算出X方向的增量、Y方向的增量修改bounds信息
	 */
	public final void shiftBounds(int dx, int dy) 
	{
		// Moves bounds in place without touching the position. slideAround uses this to test a
		// prospective spot and to undo it; the short compound assignments narrow the sums.
		bounds[0] += dx;
		bounds[1] += dy;
		bounds[2] += dx;
		bounds[3] += dy;
	}
	
	/*
	 *  死亡判定（如果有需要）
	 */
	public final boolean updateDeath() 
	{
		// When attrs[5] is zero or more and dead is false, the actor is handed to
		// GameWorld.removeActor and both state fields become -1.
		if (attrs[5] > -1 && !dead) 
		{
			//死亡时切换状态
			GameWorld.removeActor(this);
			clearStates();
			return dead;
		} 
		else 
		{
			return false;
		}
	}
	
	//设定计数
	public final void setTimer(short time) 
	{
		attrs[4] = time;
	}
	
	//各种计数的设定
	public final void resetTimer() 
	{
		// A stats[6] of 1 or 2 starts the timer at 50; any other value starts it at 0.
		if (this.stats[6] == 1 || this.stats[6] == 2) 
		{
			this.attrs[4] = 50;
		} 
		else 
		{
			this.attrs[4] = 0;
		}
	}
	
	/*
	 *  根据状态执行动作
	 */
	public boolean runState() 
	{
		// Dispatches on attrs[3], not on the state field. Values outside 0–6 do nothing, and the
		// result is true in every case.
		switch (attrs[3]) 
		{
			case 0:		//停下（发呆）
				onIdle();
				break;
			case 1:		//警戒
				onAlert();
				break;
			case 2: //攻击
				onAttack();
				break;
			case 3:		//击打
				onHit();
				break;
			case 4:		// 死亡
				onDie();
				break;
			case 5: //reset
				onRecover();
				break;
			case 6:		//移动
				onWalk();
				break;
			default:
				break;
		}
		return true;
	}
	
	//发呆；
	public void onIdle() {
		
	}
	
	//警戒
	public void onAlert() {
	}
	
	//移动
	public void onWalk() {
		// Each call moves one step toward destX/destY, which walkTo sets together with state 6.
		moveToTarget();
	}
	
	//攻击
	public void onAttack() {
	}
	
	//受伤
	public void onHit() {
	}
	
	//重置
	public void onRecover() 
	{
		// Both flags are required by isTargetable, so a recovering actor cannot be targeted.
		// slideAround also ignores actors without flag 16.
		removeFlags(8);
		removeFlags(16);
	}
	
	//死亡
	public void onDie() {
	}
	
	//冻结
	public final void freeze() 
	{
		// Flag 1024 makes isTargetable false and hides the health bar.
		addFlags(1024);
	}
	
	//检查冻结
	public final boolean isFrozen() 
	{
		return hasFlags(1024);
	}
	
	/* 
	 * 按脚本更新帧和位置
	 * - 脚本每行9字节：0-1时间，2帧，3方向，4-5 X坐标，6-7 Y坐标，8标志
	 */
	public final void updateClipFrame() 
	{
		//1.获取某角色某场景需要的脚本
		byte[] script = GameWorld.scripts[GameWorld.stageIndex][clipIndex];
		//2.获取脚本行数
		final int rowCount = script.length / 9;
		// Byte offset of the current row: 9 bytes per row, so frameIndex 3 starts at 27.
		int row;
		// Walks frameIndex one row per pass, back or forward, until a row time equals gameTime or
		// gameTime falls between two rows.
		while (true) 
		{
			row = frameIndex * 9;
			final byte rowFlags = script[row + 8];
			if (GameWorld.gameTime == GameWorld.readShort(script[row + 0], script[row + 0 + 1])) 
			{
				//clip可以更新了
				boolean updateClip = ((GameWorld.frameCounter) % 3 == 0);
				// The row is applied only on every third frame. The interpolation below likewise
				// counts 3 frames per script time unit.
				if (updateClip) 
				{
					// Hero2 instances skip this. Otherwise row flag 0x02 or 0x04 clears flag 16,
					// 0x04 also clears flag 8, and rows with neither set flag 16.
					if (!(this instanceof Hero2))
					{
						if ((rowFlags & 0x02) == 0x02 || (rowFlags & 0x04) == 0x04)
						{
							removeFlags(16);
							if ((rowFlags & 0x04) == 0x04)
							{
								removeFlags(8);
							}
						}
						else
							addFlags(16);
					}
					
					//动作结束
					if ((rowFlags & 0x08) == 0x08) 
					{
						// Flag 0x08 ends the clip before position or frame are written; clipIndex
						// -1 marks no script.
						clipIndex = -1;
						return;
					}
					
					// Masked so a frame byte such as 200 stays 200 instead of becoming -56.
					final int frame = 
							script[row + 2] & 0Xff;
					
					attrs[8] = GameWorld.readShort(script[row + 4],
							script[row + 4 + 1]);
					
					attrs[9] = GameWorld.readShort(script[row + 6],
							script[row + 6 + 1]);
					
					// A negative direction byte means none. Only class id 72 copies it to
					// GameWorld.flipDir, writing -1 when there is none.
					boolean hasDir = (script[row + 3] >= 0);
					
					if (GameWorld.classIds[attrs[0]] == 72) 
					{
						if (hasDir) GameWorld.flipDir = script[row + 3];
						else GameWorld.flipDir = -1;	
					}
					//设定帧
					setFrame((short) frame);
				}
				break;
			} 
			
			//已经过了最后一行，或处在本行和下一行之间
			if (GameWorld.gameTime > GameWorld.readShort(
					script[script.length - 9 + 0], 
					script[script.length - 9 + 0 + 1])
				|| GameWorld.gameTime > GameWorld.readShort(
						script[row + 0], 
						script[row + 0 + 1])
					&& GameWorld.gameTime < GameWorld.readShort(
							script[row + 9 + 0], 
							script[row + 9 + 0 + 1])) 
			{
				// Stop when past the last row's time, or strictly between this row and the next.
				// With rows at times 10 and 20 and gameTime 15, row 0 is kept and interpolated
				// below.
				break;
			}
			
			//往前找
			if (GameWorld.gameTime < GameWorld.readShort(script[row + 0], script[row + 0 + 1])) 
			{
				// Before the first row's time, flag 16 is cleared and the method returns without
				// touching the position.
				frameIndex--;
				if (frameIndex < 0) 
				{
					removeFlags(16);
					frameIndex = 0;
					return;
				}
				continue;
			}
			
			//往后找
			if (GameWorld.gameTime >= GameWorld.readShort(script[row + 9 + 0], script[row + 9 + 0 + 1])) 
			{
				// Move on once gameTime reaches the next row's time.
				frameIndex++;
			}
		}
		
		//两行之间插值计算坐标
		if (frameIndex < rowCount - 1) {
			// Runs on every row but the last. Example: x goes from 0 to 30 with rows at times 10
			// and 20, so frameTime is 30 and dtime at frameCounter 36 is 6; x becomes 0 + 30 * 6 /
			// 30 = 6.
			final int ox = 
					GameWorld.readShort(
							script[row + 4],
							script[row + 4 + 1]);
			final int oy = 
					GameWorld.readShort(
							script[row + 6],
							script[row + 6 + 1]);
			final int tx = GameWorld.readShort(
					script[row + 4 + 9],
					script[row + 4 + 9 + 1]);
			final int ty = 
					GameWorld.readShort(
							script[row + 6 + 9],
							script[row + 6 + 9 + 1]);
			// frameTime is the divisor, so consecutive rows need different times.
			final int frameTime = 3
					* (GameWorld.readShort(
							script[row + 9 + 0],
							script[row + 9 + 0 + 1]) - GameWorld
							.readShort(script[row
									+ 0], script[row
									+ 0 + 1]));
			final int dtime = GameWorld.frameCounter
					- 3
					* GameWorld
							.readShort(script[row
									+ 0], script[row
									+ 0 + 1]);
			// Integer division truncates toward zero, so the position advances in whole pixels.
			attrs[8] = (short) (ox + (tx - ox) * dtime / frameTime);
			attrs[9] = (short) (oy + (ty - oy) * dtime / frameTime);
		}
	}
	/*
	 *帧绘图
	 */
	public void paint(Graphics g, int dx, int dy) 
	{
		// The early returns also skip paintIcon. An exception from drawFrame is printed, and the
		// icon is still drawn 50 px higher.
		try {
			
			/*
			 * 根据分配的角色的图形序号 得到animations中的动画
			 */
			int animID = attrs[6];
			if (animID < 0) {
				return;
			}
			Animation anim = GameWorld.animations[animID];	
			
			//如果animation为空则提示资源出错
			if (anim == null) {
				System.out.println(">>paint(): Cant paint! maybe you don't set "
								+ "\"Pack Anim?\" to \"No\"!! "
								+ "Or you dont select this animation into this scene! Or has error in load animation\n"
								+ "\tactorID=" + attrs[1] + "\n" + "\tclassID="
								+ attrs[0]);
				return;
			}
			// A negative frame index draws nothing.
			if (attrs[7] < 0) {
				return;
			}
			anim.drawFrame(g, attrs[7], targetPos[0], dx, dy, false);	
		} catch (Exception ex) 
		{
			ex.printStackTrace();
		}
		
		paintIcon(g, dx, dy - 50);    //处理图片ID的处理
	}

	//头顶标记
	public final void paintMarker(Graphics g, int dx, int dy) 
	{
		// Only for actors with flag 256 or 64. The body box is turned into screen space by
		// removing the actor position and adding dx, dy. Example: box {90, 40, 110, …} at (100,
		// 60) with dx 50 and dy 30 gives sx = (40 + 60) / 2 = 50 and sy = 10.
		if (hasFlags(256) || hasFlags(64)) 
		{
			short[] box = getBodyBox();
			box[0] -= attrs[8];
			box[1] -= attrs[9];
			box[2] -= attrs[8];
			box[0] += dx;
			box[1] += dy;
			box[2] += dx;
			int sx = (((box[0] + box[2]) >> 1));
			int sy = box[1];
			// Flag 256 takes precedence when both flags are set.
			if (hasFlags(256)) 
			{
				GameWorld.drawSprite(g, (byte) 0,
						78, sx, sy);
			} else 
			{
				GameWorld.drawSprite(g, (byte) 0,
						76, sx, sy);
			}
		}
	}
	

	//角色血
	public final void paintHealthBar(Graphics g, int dx, int dy) 
	{
		// Health bars are drawn only while GameUiManager.slideOpenB is true.
		if(!GameUiManager.slideOpenB)	return;
		if (!hasFlags(1024)
				&& (hasFlags(256) || hasFlags(64))) 
		{
			if (stats == null || stats[1] == 0)
				return; // avoid 被0除
			dx -= 5;
			dy -= 40;
			// Example: 35 of 70 health gives 35 * 10 / 70 + 1 = 6 px of fill inside the 10-wide
			// outline; zero health still shows 1 px.
			int width = stats[0] * 10 / stats[1] + 1;
			g.setColor(0xff0000);
			g.fillRect(dx, dy, width, 2);
			g.setColor(0x000000);
			g.drawRect(dx, dy, 10, 2);
		}
	}
	
	

	
	/*
	 * 设定属性数组后调用
	 */
	public abstract void onInit();

	
	/*
	 * Takes a hit of the given kind and damage at x, y; subclasses apply it. False means refused.
	 */
	public boolean takeHit(int x, int y, int kind,
			int damage) 
	{
		// The default accepts every hit and ignores all four arguments.
		return true;
	}
	
	/*
	 * 移动（真正的移动）
	 */
	public final boolean tryMove(int dir) 
	{
		// The actor's own layer-2 cell is zeroed during the test so it cannot block itself, and it
		// is restored at the end. X and Y are tested and applied separately, so one axis can move
		// while the other is blocked; the result is false if either was blocked.
		moveX = attrs[8];
		moveY = attrs[9];
		final short oldX = moveX;
		final short oldY = moveY;
		
		//得到原来所在地点的值
		byte oldVal = TileMap.getLayerData((byte) 2, oldX, oldY);
		
		//将人物所站位置清空
		TileMap.setLayerData((byte) 2, oldX, oldY, (byte) 0);
		
		//根据方向移动角色
		stepDirection(dir);
		
		// 是否撞车
		boolean crashX = false;
		boolean crashY = false;
		// When attrs[4] equals 100, both tests are skipped and the move is applied without any
		// collision check.
		boolean busy = (attrs[4] == 100);
		if(!busy)
		{
			//测试X方向有没有障碍
			if (moveX != attrs[8] && !(crashX = TileMap.isBlocked(moveX , attrs[9])))   //isBlocked是判断背景图中有没有值
			{
				// Reached only when the tile is free; slideAround then reports whether the shifted
				// bounds overlap another solid actor.
				crashX = slideAround(true, moveX - attrs[8]);
			}
			//测试Y方向有没有障碍
			if (moveY != attrs[9] && !(crashY = TileMap.isBlocked(attrs[8], moveY))) 
			{
					crashY = slideAround(false, moveY - attrs[9]);
			}
		}
		//X方向没有障碍，移动角色
		if (!crashX) {
			// Both axes were tested from the old position. X is applied first, so the Y update
			// keeps the new X. setPosition rebuilds bounds, replacing any shift slideAround left.
			setPosition(moveX, attrs[9]);
		}
		
		//Y方向没有障碍，移动角色
		if (!crashY) {
			setPosition(attrs[8], moveY);
		}
		
		//把原来位置的值放回去
		TileMap.setLayerData((byte) 2, oldX, oldY, oldVal);
		return !(crashX || crashY);
	}
	
	public final boolean tryMoveTo(int x,int y) 
	{
		// Unlike tryMove, the move is all or nothing: the new point is taken only when neither
		// axis is blocked. The X test uses the old Y and the Y test uses the old X.
		moveX = attrs[8];
		moveY = attrs[9];
		byte oldVal = TileMap.getLayerData((byte) 2, moveX, moveY);
		TileMap.setLayerData((byte) 2, moveX, moveY, (byte) 0);
		boolean crashX = false;
		boolean crashY = false;
		boolean busy = (attrs[4] == 100);
		if(!busy)
		{
			if (moveX != x && !(crashX = TileMap.isBlocked(x , moveY)))   //isBlocked是判断背景图中有没有值
			{
				crashX = slideAround(true, x - attrs[8]);
			}
			if (moveY != y && !(crashY = TileMap.isBlocked(moveX, y))) 
			{
				crashY = slideAround(false, y - attrs[9]);
			}
		}
		if(this instanceof Hero2)
		{
				// A Hero2 may only move to a point that Geometry.contains accepts against
				// GameWorld.walkBounds; otherwise both axes count as blocked.
				if (!Geometry.contains(x, y, GameWorld.walkBounds[0] , GameWorld.walkBounds[1], GameWorld.walkBounds[2] , GameWorld.walkBounds[3]))
				{
					crashX = true;
					crashY = true;
				}
		}
		if (!crashX && !crashY) {
			setPosition((short) x, (short) y);
		}
		// moveX and moveY were not changed here, so they still name the cell that was zeroed.
		TileMap.setLayerData((byte) 2, moveX, moveY, oldVal);
		return (!crashX && !crashY);
	}
	
	/*
	 * 往某方向移动，同时检查前方相邻的点
	 */
	public final boolean tryMoveAvoid(int dir) 
	{
		// Like tryMove, but each axis also checks three tiles along the leading edge from
		// getNeighborTile: the centre row or column and the ones at ±(half − 1).
		moveX = attrs[8];
		moveY = attrs[9];
		final short oldX = moveX;
		final short oldY = moveY;
		
		byte oldVal = TileMap.getLayerData((byte) 2, oldX, oldY);
		TileMap.setLayerData((byte) 2, oldX, oldY, (byte) 0);
		stepDirection(dir);
		
		// is crash
		boolean crashX = false;
		boolean crashY = false;
		
		getBodyBox();
		short halfWidth = halfSize[0];
		short halfHeight = halfSize[1];
		

		int[] neighbor = getNeighborTile(dir, halfWidth,halfHeight);

		boolean busy = (attrs[4] == 100);
		// state can't move
		if (!busy) {
			// Example: direction 2 with speed 4 from x 100 gives moveX 104 and neighbor[0] 120.
			// For directions 0 and 4, neighbor[0] stays 0, but moveX then equals attrs[8] and this
			// test is skipped.
			if (moveX != attrs[8] && !(crashX = TileMap.isBlocked(moveX, attrs[9])// is crash 	background。
						|| TileMap.isBlocked(neighbor[0], attrs[9])	|| TileMap.isBlocked(neighbor[0],attrs[9] + halfHeight - 1) 
						|| TileMap.isBlocked(neighbor[0],attrs[9] - halfHeight + 1))){
					crashX = slideAround(true, moveX - attrs[8]);
			}
			// Likewise for directions 2 and 6, neighbor[1] stays 0, and moveY equals attrs[9], so
			// the test is skipped.
			if (moveY != attrs[9] && !(crashY = TileMap.isBlocked(attrs[8], moveY)
						|| TileMap.isBlocked(attrs[8], neighbor[1]) 
						|| TileMap.isBlocked(attrs[8] + halfWidth- 1, neighbor[1]) 
						|| TileMap.isBlocked(attrs[8] - halfWidth + 1,neighbor[1])) ){
					crashY = slideAround(false, moveY - attrs[9]);
				}	
			
		}
		if (!crashX) {
			setPosition(moveX, attrs[9]);
		}
		if (!crashY) {
			setPosition(attrs[8], moveY);
		}
		
		TileMap.setLayerData((byte) 2, oldX, oldY, oldVal);
		return !(crashX || crashY);
	}
	/*
	 * 根据方向求出前方相邻点的坐标（超出地图时为0）
	 */
	private int[] getNeighborTile(int dir, int halfWidth, int halfHeight) 
	{
		// Offsets are taken from the already-stepped moveX/moveY. Any coordinate whose offset
		// would leave the map, or whose axis the direction does not move, stays 0.
		int[] neighbor = new int[2];	
		
		// 临界点处理
		switch (dir) {
			// 下
			case 0:
				if (moveY < TileMap.pixelHeight - halfHeight) neighbor[1] = (short) (moveY + halfHeight);
				break;
			// 右下
			case 1:
				if (moveX < TileMap.pixelWidth - (halfWidth - 1)) neighbor[0] = (short) (moveX + (halfWidth - 1));
				if (moveY < TileMap.pixelHeight - (halfHeight - 1)) neighbor[1] = (short) (moveY + (halfHeight - 1));
				break;
			// 右
			case 2:
				if (moveX < TileMap.pixelWidth - halfWidth) neighbor[0] = (short) (moveX + halfWidth);
				break;
			// 右上
			case 3:
				if (moveY > (halfHeight - 1)) neighbor[1] = (short) (moveY - (halfHeight - 1));
				if (moveX < TileMap.pixelWidth - (halfWidth - 1)) neighbor[0] = (short) (moveX + (halfWidth - 1));
				break;
			// 上
			case 4:
				if (moveY > halfHeight) neighbor[1] = (short) (moveY - halfHeight);
				break;
			// 左上
			case 5:
				if (moveY > halfHeight -1) neighbor[1] = (short) (moveY - (halfHeight - 1));
				if (moveX > halfWidth -1) neighbor[0] = (short) (moveX - (halfWidth - 1));
				break;
			// 左
			case 6:
				if (moveX > halfWidth) neighbor[0] = (short) (moveX - halfWidth);
				break;
			// 左下
			case 7:
				if (moveX > halfWidth -1) neighbor[0] = (short) (moveX - (halfWidth - 1));
				if (moveY < TileMap.pixelHeight  - (halfHeight - 1)) neighbor[1] = (short) (moveY + (halfHeight - 1));
				break;
			default:
				break;
		}
		return neighbor;
	}
	
	/*
	 * 平移碰撞区域后检查是否与其他角色重叠，重叠则移回
	 */
	private boolean slideAround(boolean horizontal, int delta) 
	{
		// Only actors whose class carries flag 32 are tested. Bounds are shifted by delta and
		// compared with the player and with actors that have flag 16 and class flag 32. On overlap
		// the shift is undone and true is returned. With no overlap the shift stays, and the
		// caller's setPosition later replaces it.
		boolean overlap = false;
		if (hasFlagOf(this, 32))
		{
			shiftBounds(horizontal ? delta : 0, horizontal ? 0 : delta);
			Actor actor = null;
			overlap = false;
			if ((actor = GameWorld.player) != null && actor != this
					&& actor.hasFlags(16)
					&& hasFlagOf(actor, 32)
					&& MathUtil.intersects(bounds, actor.bounds)) 
			{
				overlap = true;
			}
			if (!overlap) {
				int i = GameWorld.actors.length;
				while (--i > 0) 
				{
					if ((actor = GameWorld.actors[i]) != null
							&& (actor.hasFlags(16))
							&& (actor != this)
							&& hasFlagOf(actor, 32)) 
					{
						if (MathUtil.intersects(bounds, actor.bounds)) 
						{
							overlap = true;
						}
						if (overlap) {
							break;
						}
					}
				}
			}
			if (overlap) 
			{
				overlap = true;
				shiftBounds(horizontal ? -delta : 0, horizontal ? 0 : -delta);
			}
			return overlap;
		}
		else
			return overlap;
	}
	//不同的方向移动设定
	private final void stepDirection(int dir) 
	{
		// Speed comes from stats[2]. Directions run clockwise from 0 down through 2 right, 4 up
		// and 6 left. Diagonals move step − 1 on each axis, so speed 4 from (100, 100) in
		// direction 1 gives (103, 103). An axis that would reach the map edge is not moved.
		final int far = stats[2];
		final int step = stats[2];
		switch (dir) 
		{		
			//下
			case 0:	
				if (moveY < TileMap.pixelHeight - step) 
				{
					moveY += step;
				}
				break;
				
			//右下
			case 1:
				if (moveX < TileMap.pixelWidth - (far - 1)) 
				{
					moveX += (far - 1);
				}
				if (moveY < TileMap.pixelHeight - (step - 1)) 
				{
					moveY += (step - 1);
				}
				
				break;
			
			//右
			case 2:	
				if (moveX < TileMap.pixelWidth - far) 
				{
					moveX += far;
				}
				break;
			
			//右上
			case 3:	
				if (moveY > (step - 1)) 
				{
					moveY -= (step - 1);
				}
				if (moveX < TileMap.pixelWidth - (far - 1)) 
				{
					moveX += (far - 1);
				}
				break;
			
			//上
			case 4:
				if (moveY > step) 
				{
					moveY -= step;
				}
				break;
			
			//左上
			case 5:	
				if (moveY > (step - 1)) 
				{
					moveY -= (step - 1);
				}
				if (moveX > (far - 1)) 
				{
					moveX -= (far-1);
				}
				break;
			
			//左
			case 6: 
				if (moveX > far) 
				{
					moveX -= far;
				}
				break;
			//左下
			case 7:	
				if (moveX > far - 1) 
				{
					moveX -= (far - 1);
				}
				if (moveY < TileMap.pixelHeight - (step - 1)) 
				{
					moveY += (step - 1);
				}
				break;
			default:
				break;
		}
	}
	
	/*
	 * 接下来一些血判定逻辑
	 * 加血
	 */
	public final void addHealth(int amount) 
	{
		// Clamped afterwards: 90 + 30 with a maximum of 100 leaves 100.
		stats[0] += amount;
		clampHealth();
	}
	
	
	
	//调查是否可以作为目标
	public boolean isTargetable() 
	{
		// A health of exactly -1 is excluded. A null stats array skips that test.
		if (stats != null && stats[0] == -1) return false;
		
		// Needs flags 16 and 8, must not be frozen, and must not be in state 4 or 5.
		if (!hasFlags(16)
				|| !hasFlags(8) 
				|| isFrozen()
				|| (attrs[3] == 4 
						|| attrs[3] == 5)) 
		{
			return false;
		} 
		else 
		{
			return true;
		}
	}
	
	/*
	 * 当生命值超出阈值时，重置生命值
	 */
	public final void clampHealth() {
		// Keeps stats[0] within 0 to stats[1]: -5 becomes 0, and 120 with a maximum of 100 becomes
		// 100.
		if (stats[0] < 0) 
		{
			stats[0] = 0;
		} 
		else if (stats[0] > stats[1]) 
		{
			stats[0] = stats[1];
		}
	}
	
	/**
	 * The old attrs[3] goes into both prevState and lastState. onStateChanged runs before the
	 * state-4 handling, which always freezes the actor, may hide speech through
	 * MathUtil.chance(60), and zeroes the timer when stats[6] is 2.
	 */
	public void setState(short state) 
	{
		this.state = state;
		this.prevState = attrs[3];
		this.lastState = attrs[3];
		attrs[3] = state;
		actionTimer = 0;
		onStateChanged();
		if (state == 4) {
			if(MathUtil.chance(60))	hideSpeech = true;
			freeze();
			if (stats[6] == 2) {
				setTimer((short) 0);
			}
		}
	}
	
	
	/**
	 * Both direction slots receive the same value, and onStateChanged is notified as for a state
	 * change.
	 */
	public final void setDirection(short dir) {
		attrs[15] = dir;
		attrs[16] = dir;
		onStateChanged();
	}
	
	public abstract void onStateChanged();

	//设定图形id
	public final void setIcon(int icon) 
	{
		if (this.iconId != icon) 
		{
			this.iconId = icon;
		}
	}
	
	//画图形id
	public final void paintIcon(Graphics g, int x, int y) 
	{
		// Once drawSprite returns true, the icon is cleared and not drawn again.
		if (iconId != -1) 
		{	
			if (GameWorld.drawSprite(g,
					(byte) 0, iconId, x, y)) 
			{
				setIcon(-1);
			}
		}
	}

	//帧变化设定
	public final void setFrame(short frame) {
		// Zeroing targetPos makes isAnimationFinished true right after a frame change.
		attrs[7] = frame;
		targetPos[1] = 0;
		targetPos[0] = 0;
	}
	
	//target检查
	public final boolean isAnimationFinished() 
	{
		return (targetPos[0] == 0 && targetPos[1] == 0);
	}

	//位置变化设定
	public final void setPosition(short x, short y) 
	{
		// bounds are rebuilt from savedBounds at the new position.
		attrs[8] = x;
		attrs[9] = y;
		refreshBounds();
	}
	
	//定位到当前帧的最后一部分
	public final void alignToFrame(boolean lastTime) 
	{
		// getAnimation must not return null here. With 5 parts and a last-part extent of 3, the
		// target becomes (4, 2). lastTime additionally sets flag 8192.
		Animation anim = getAnimation();
		int partCount = anim.getFrameCount(attrs[7]);
		setTarget((short) (partCount - 1),
				(short) (anim.getPartExtent(attrs[7], partCount - 1) - 1));
		if (lastTime)
			addFlags(8192);
	}
	
	//target设定（targetPos数组）
	public final void setTarget(short part, short step) 
	{
		targetPos[0] = part;
		targetPos[1] = step;
	}
	
	//载入帧的方向
	public final void loadFrameDir() 
	{
		short animID = attrs[6];
		short frameID = attrs[7];
		if (animID < 0 || frameID < 0)	return;
		Animation anim = GameWorld.animations[animID];
		if (anim == null || frameID < 0)  return;
		// setFrameDirection is handed targetPos to fill.
		anim.setFrameDirection(frameID, targetPos);
	}
	
	//返回朝某角色的方向
	public final short directionTo(Actor other) {
		// The delta is other minus self, so the result points from this actor toward the other.
		return directionFromDelta(other.attrs[8] - attrs[8],
				other.attrs[9] - attrs[9], 8);
	}
	
	/*
	 * @param x the target x
	 * @param y the target y
	 * @return 朝某点在什么方向
	 */
	public final short directionToPoint(int x, int y) {
		return directionFromDelta(x - attrs[8], y - attrs[9], 8);
	}
	
	/*
	 * 由dx，dy得到方向
	 */
	public static final short directionFromDelta(int dx, int dy, int steps) {
		// MathUtil.angle is read on a 256-step circle, where 64 maps to direction 0 (down). For 8
		// steps each sector is 32 wide, so an angle of 60 gives 0. Angles at or below 16 or above
		// 240 give 2, and any steps value other than 8 or 16 returns -1.
		int angle = MathUtil.angle(dx, dy);
		switch (steps) {

		case 8:
			if (16 < angle && angle <= 48) {
				return 1;
			} else if (48 < angle && angle <= 80) {
				return 0;
			} else if (80 < angle && angle <= 112) {
				return 7;
			} else if (112 < angle && angle <= 144) {
				return 6;
			} else if (144 < angle && angle <= 176) {
				return 5;
			} else if (176 < angle && angle <= 208) {
				return 4;
			} else if (208 < angle && angle <= 240) {
				return 3;
			} else {
				return 2;
			}
		case 16:
			if (8 < angle && angle <= 24) {
				return 3;
			} else if (24 < angle && angle <= 40) {
				return 2;
			} else if (40 < angle && angle <= 56) {
				return 1;
			} else if (56 < angle && angle <= 72) {
				return 0;
			} else if (72 < angle && angle <= 88) {
				return 15;
			} else if (88 < angle && angle <= 104) {
				return 14;
			} else if (104 < angle && angle <= 120) {
				return 13;
			} else if (120 < angle && angle <= 136) {
				return 12;
			} else if (136 < angle && angle <= 152) {
				return 11;
			} else if (152 < angle && angle <= 168) {
				return 10;
			} else if (168 < angle && angle <= 184) {
				return 9;
			} else if (184 < angle && angle <= 200) {
				return 8;
			} else if (200 < angle && angle <= 216) {
				return 7;
			} else if (216 < angle && angle <= 232) {
				return 6;
			} else if (232 < angle && angle <= 248) {
				return 5;
			} else {
				return 4;
			}
		}
		return -1;
	}
	
	/**
	 * Inverse of directionFromDelta. For 8 steps the result is (64 − 32d) mod 256, so direction 3
	 * gives 224. For 16 steps it is (64 − 16d) mod 256. Unknown directions or step counts give 0.
	 */
	public static final short angleToOffset(int direction, int steps) {
		switch (steps) {

		case 16:
			switch (direction) {
			case 0:
				return 64;
				
			case 1:
				return 48;
				
			case 2:
				return 32;
				
			case 3:
				return 16;
				
			case 4:
				return 0;
				
			case 5:
				return 240;
				
			case 6:
				return 224;
				
			case 7:
				return 208;
				
			case 8:
				return 192;
				
			case 9:
				return 176;
				
			case 10:
				return 160;
				
			case 11:
				return 144;
				
			case 12:
				return 128;
				
			case 13:
				return 112;
				
			case 14:
				return 96;
				
			case 15:
				return 80;
			}
			break;

		case 8:
			switch (direction) {
			case 0:
				return 64;
				
			case 1:
				return 32;
				
			case 2:
				return 0;
				
			case 3:
				return 224;
				
			case 4:
				return 192;
				
			case 5:
				return 160;
				
			case 6:
				return 128;
				
			case 7:
				return 96;
			}
			break;
		}

		return 0;
	}
	
	/*
	 * 反向方向
	 */
	public static final byte oppositeDirection(int dir) 
	{
		// Adds 4 modulo 8 for directions 0–7; anything else gives -1.
		switch (dir) {
		
		case 0:
			return 4;
			
		case 1:
			return 5;
			
		case 2:
			return 6;
		
		case 3:
			return 7;
			
		case 4:
			return 0;
		
		case 5:
			return 1;
		
		case 6:
			return 2;
			
		case 7:
			return 3;
			
		default:
			return -1;
		}
	}
	
	//当前帧帧数
	public final int getFrameCount() 
	{
		// The extent of part targetPos[0] in the current frame, read from the loaded animation.
		return GameWorld.animations[attrs[6]].getPartExtent(attrs[7],
				targetPos[0]);
	}
	
	
	public final boolean isFrameReady() 
	{
		// True only at step 0 of a part whose frame flag is non-zero.
		int frameFlag = (GameWorld.animations[attrs[6]].getFrameFlag(attrs[7],
				targetPos[0]));
		return (targetPos[1] == 0 && frameFlag != 0);
	}
	
	/*
	 * 本函数主要设定去目标地点的标志
	 * @param destX
	 * @param destY
	 * @param endDir 到达后的方向
	 * @param running
	 */
	public final void walkTo(short destX, short destY,
			short endDir, boolean running) 
	{
		// State 6 makes runState call onWalk, and so moveToTarget, on each tick until arrival.
		// Without running, the existing stats[2] stays as the speed.
		this.destX = destX;
		this.destY = destY;
		this.endDir = endDir;
		stuckCount = 0;
		
		addFlags(512);
		setState((short) 6);
		
		//跑步的设定
		if (running) 
		{
			// Running copies the run speed into stats[2]: stats[24] for Hero2 and stats[21] for
			// Creature.
			if (this instanceof Hero2) 
			{
				stats[2] = stats[24];
			}
			else if (this instanceof Creature) 
			{
				stats[2] = stats[21];
			}
			addFlags(2048);
			
			// runningCount is static and counts running actors across all instances. moveToTarget
			// decrements it when flag 2048 is cleared.
			runningCount++;
			
		}
	}
	
	//移动到目标
	public final void moveToTarget() 
	{
		// Moves along one axis at a time, X before Y. From (100, 50) to (120, 80) it walks right
		// until x is 120, then down.
		int dir = 2;
		if (attrs[8] < destX) 
		{
			dir = 2;
		} 
		else if (attrs[8] > destX) 
		{
			dir = 6;
		} 
		else if (attrs[9] < destY) 
		{
			dir = 0;
		} 
		else if (attrs[9] > destY) 
		{
			dir = 4;
		}
		// setDirection is called only on a change, so onStateChanged is not triggered every tick.
		if (dir != attrs[15])	setDirection((short) dir);
		tryMoveDir(attrs[15]);
		
		//被卡住或到达终点时角色状态回复
		if (stuckCount == 4 || (attrs[8] == destX && attrs[9] == destY)) 
		{
			setState((short) 0);
			setDirection(endDir);
			removeFlags(512);
			if (hasFlags(2048)) 
			{
				if (this instanceof Hero2) 
				{
					stats[2] = 0;
				} 
				else if (this instanceof Creature) 
				{
					stats[2] = 0;
				}
				removeFlags(2048);
				runningCount--;
			}
		}
	}
	
	//移动到某方向
	private final void tryMoveDir(short dir) 
	{
		// Steps, then clamps to the destination so the actor cannot overshoot. Speed 4 from x 118
		// toward 120 gives 122, which is clamped to 120. moveToTarget only selects directions 0,
		// 2, 4 and 6.
		moveX = attrs[8];
		moveY = attrs[9];
		final short oldX = moveX;
		final short oldY = moveY;
		byte oldBlock = TileMap.getLayerData((byte) 2, oldX, oldY);
		TileMap.setLayerData((byte) 2, oldX, oldY, (byte) 0x00);
		
		//开始移动
		stepDirection(dir);
		
		switch (dir) 
		{
		//下
		case 0:
			if (moveY > destY)	moveY = destY;
			break;
			
		//右
		case 2:
			if (moveX > destX)	moveX = destX;
			break;
			
		//上
		case 4:
			if (moveY < destY)	moveY = destY;
			break;
			
		//左
		case 6:
			if (moveX < destX)	moveX = destX;
			break;
		}
		
		//判定移动的终点有没有障碍
		if (TileMap.isBlocked(moveX, moveY)) 
		{
			stuckCount++;
		} 
		else 
		{
			shiftBounds(moveX - attrs[8], moveY - attrs[9]);
			setPosition(moveX, moveY);
		}
		
		// 把原来位置的值放回去
		TileMap.setLayerData((byte) 2, oldX, oldY, oldBlock);
		return;
	}
	
	public final boolean isBusy() 
	{
		// An actor with both busy and hostile flags is treated as busy by updateSpeech and
		// findNearestTarget, which test isBusy first.
		return (hasFlags(128) || hasFlags(256));
	}
	
	public final boolean isHostile() 
	{
		return (hasFlags(32) 
				|| hasFlags(64));
	}
	
	//添加战斗特效
	public final int addEffect(short anim, short seq, int x, int y,
			int dx, int dy, boolean loop, byte frames, int depth) 
	{
		// Takes the first free slot of the 20 and returns its index, or -1 when all are in use.
		for (int i = 0; i < particles.length; i++) 
		{
			if (particles[i] == null) 
			{
				particles[i] = new Particle(anim, seq, x, y, dx, dy, loop,
						frames, depth);
				return i;
			}
		}
		return -1;
	}
	
	
	public final void removeEffect(int k) 
	{
		if (particles[k] != null) 
		{
			particles[k] = null;
		}
	}
	
	//战斗特效更新
	public final void paintEffects(Graphics g, int x, int y, int depth) 
	{
		for (int i = 0; i < particles.length; i++) 
		{
			if (particles[i] != null) 
			{
				// When drawParticle returns true, the slot is freed for addEffect.
				if (particles[i].drawParticle(g, x, y, depth)) 
				{
					removeEffect(i);
				}
			}
		}
	}
	
	//按状态随机选择发言
	public final void updateSpeech() 
	{
		// The cooldown drops by one per call, and state 4 forces it to 0 so a death line can come
		// at once. A new line is picked only when lineTimer, counted down by paintSpeech, has also
		// run out.
		lineCooldown -= 1;
		if (attrs[3] == 4) 
		{
			lineCooldown = 0;
		}
		
		if (lineTimer <= 0 && lineCooldown <= 0) 
		{
			int idx = MathUtil.randomInt(2);
			int cooldown = 200 + MathUtil.randomInt(260);
			// Hostile actors use table rows 0–1, or rows 2–3 for classes 17 and 18. Busy actors
			// use rows 4–5, with idx picking within the pair. Other states leave the line
			// unchanged and retry next call.
			if (isHostile()) 
			{
				switch (attrs[3]) {
					case 0:
						if (attrs[0] == 17 
								|| attrs[0] == 18)
						{
							currentLine = idleLines[2 + idx];
						}
						else
							currentLine = idleLines[idx];
						lineTimer = 20;
						lineCooldown = cooldown;
						break;
						
					case 1:
						if (attrs[0] == 17 
								|| attrs[0] == 18)
						{
							currentLine = alertLines[2 + idx];
						}
						else
							currentLine = alertLines[idx];
						lineTimer = 20;
						lineCooldown = cooldown;
						break;
			
					case 4:
						if (attrs[0] == 17 
								|| attrs[0] == 18)
						{
							currentLine = deathLines[2 + idx];
						}
						else
							currentLine = deathLines[idx];
						lineTimer = 20;
						lineCooldown = cooldown;
						break;
				}
				return;
			} 
			else if (isBusy()) 
			{
				switch (attrs[3]) 
				{
					case 0:
						currentLine = idleLines[4 + idx];
						lineTimer = 20;
						lineCooldown = cooldown;
						break;
					
					case 1:
						currentLine = alertLines[4 + idx];
						lineTimer = 20;
						lineCooldown = cooldown;
						break;
						
					case 4:
						currentLine = deathLines[4 + idx];
						lineTimer = 20;
						lineCooldown = cooldown;
						break;
				}
			}
			return;
		}
	}
	
	// 画出话的内容
	public final void paintSpeech(Graphics g, final int dx, final int dy) 
	{
		// dx and dy are world coordinates converted to screen by subtracting the camera.
		// currentLine must already be set, since paintBubble reads its first entry.
		lineTimer -= 1;
		final int x = dx - GameWorld.cameraX;
		final int y = dy - GameWorld.cameraY;
		if(!hideSpeech)	paintBubble(g, currentLine, x, y, 0);
	}
	
	//画出话的背景
	public final void paintBubble(Graphics g, String[] texts, 
				int dx, int dy, int lineHeight) 
	{
		//位置部分
		int[] region = new int[4];
		// Width comes from the first line only. Example: a 60 px line at (100, 200) gives a box at
		// x 65, width 70, y 175, height 25; the tail runs from x 85 to 92 with its tip at (94,
		// 216).
		int length = FontHolder.font.stringWidth(texts[0]);
		region[0] = dx - 5 - (length >> 1);
		region[2] = length + 10;
		region[1] = dy - 25 * texts.length;
		region[3] = 25 * texts.length;
		int tailLeftX = dx - (length >> 2);
		int tailLeftY = dy;
		int tailRightX = tailLeftX + (length >> 3);
		int tailRightY = dy;
		int tipX = dx - 6;
		int tipY = dy + 16;
		final int rx = 20;
		final int ry = 20;
		
		//气泡底色
		g.setColor(0xffecb0);
		g.fillRoundRect(region[0], region[1], region[2], region[3], rx, ry);
		
		//边框和三角形
		g.setColor(0x5b451a);
		g.drawRoundRect(region[0], region[1], region[2], region[3], rx, ry);
		// The tail is filled after the border so it covers the border along its base; the two edge
		// lines then outline it.
		g.setColor(0xffecb0);
		g.fillTriangle(tailLeftX, tailLeftY, tailRightX, tailRightY, tipX,
				tipY);
		
		//话的内容填充
		g.setColor(0x5b451a);
		g.drawLine(tailLeftX, tailLeftY, tipX, tipY);
		g.drawLine(tailRightX, tailRightY, tipX, tipY);
		for (int j = 0; j < texts.length; j++) 
		{
			// Each line is centred vertically in its 25 px row.
			g.drawString(texts[j], region[0] + 5,
					(region[1] + (25 - FontHolder.fontHeight) / 2 + 25 * j), Graphics.TOP | Graphics.LEFT);
		}
	}
	
	
	public final Actor findNearestTarget() 
	{
		// Uses Manhattan distance. Starting at 10000, targets that far or farther are never
		// chosen, and ties keep the first one found because the test is strict.
		int i = 0;
		int distX = 0;
		int bestDist = 10000;
		int distY = 0;
		
		Actor nearest = null;
		Actor target = null;
		if (isBusy()) 
		{
			// Busy actors search GameWorld.extraActors and then the hostileIds list. Hostile actors
			// search busyIds. All other actors get null.
			i = GameWorld.extraActors.length;
			while (--i >= 0) 
			{
				target = GameWorld.extraActors[i];
				if (target != null && target.isTargetable()) 
				{
					distX = attrs[8] - target.attrs[8];
					distY = attrs[9] - target.attrs[9];
					if (distX < 0) 
					{
						distX = -distX;
					}
					if (distY < 0) 
					{
						distY = -distY;
					}
					int dist = distX + distY;
					if (dist < bestDist) 
					{
						bestDist = dist;
						nearest = target;
					}
				}
			}
			i = GameWorld.hostileCount;
			while (--i >= 0) 
			{
				target = GameWorld.actors[GameWorld.hostileIds[i]];
				if (target != null && target.isTargetable()) 
				{
					distX = attrs[8] - target.attrs[8];
					distY = attrs[9] - target.attrs[9];
					if (distX < 0) 
					{
						distX = -distX;
					}
					if (distY < 0) 
					{
						distY = -distY;
					}
					int dist = distX + distY;
					if (dist < bestDist) 
					{
						bestDist = dist;
						nearest = target;
					}
				}
			}
		} 
		else if (isHostile()) 
		{
			i = GameWorld.busyCount;
			while (--i >= 0) 
			{
				target = GameWorld.actors[GameWorld.busyIds[i]];
				if (target != null && target.isTargetable()) 
				{
					distX = attrs[8] - target.attrs[8];
					distY = attrs[9] - target.attrs[9];
					if (distX < 0) 
					{
						distX = -distX;
					}
					if (distY < 0) 
					{
						distY = -distY;
					}
					int dist = distX + distY;
					if (dist < bestDist) 
					{
						bestDist = dist;
						nearest = target;
					}
				}
			}
		} 
		else 
		{
			return null;
		}
		return nearest;
	}
	
	/*
	 * 火花：初始化特效粒子
	 */
	public final void initSparks() 
	{
		// Between 0 and 14 sparks. With 0, updateSparks finds every one of the zero slots empty
		// and sets sparks back to null.
		int sparkNum = Math.abs(MathUtil.random.nextInt() % 15);
		sparkData = new int[sparkNum][6];
		sparks = new Particle[sparkNum];
		for (int k = 0; k < sparkData.length; k++)
		{
			// Stage 0–2, speed 10–19, speed change -2 to 0, and a 0–255 angle. Each spark starts
			// at the actor's position.
			sparkData[k][0] = Math.abs(MathUtil.random.nextInt() % 3);
			sparkData[k][1] = 10 + Math.abs(MathUtil.random.nextInt() % 10);
			sparkData[k][2] = -Math.abs(MathUtil.random.nextInt() % 3);
			sparkData[k][3] = attrs[8];
			sparkData[k][4] = attrs[9];
			sparkData[k][5] = Math.abs(MathUtil.random.nextInt() % 256);
			int animId = 0;
			switch (sparkData[k][0]) 
			{
				case 0:
					animId = 92;
					break;
				case 1:
					animId = 90;
					break;
				case 2:
					animId = 91;
					break;
			}
	
			sparks[k] = new Particle(GameWorld.effectIds[71],
					(short) animId, 
					sparkData[k][3],
					sparkData[k][4], 
					0, 
					0, 
					false, 
					(byte) Math.abs(MathUtil.random.nextInt() % 100), 
					100);
		}
	}
	
	//火花的更新
	public final void updateSparks() 
	{
		int emptyCount = 0;
		if (sparks != null) 
		{
			for (int k = 0; k < sparkData.length; k++) 
			{
				if (sparks[k] != null) 
				{
					// Speed falls while it is positive and the change is negative. Speed 12 with
					// change -2 reaches 0 after 6 updates, and the spark is removed. With a change
					// of 0 the speed stays put, so the spark only ends when drawParticle reports
					// it done.
					if (sparkData[k][1] > 0 && sparkData[k][2] < 0) 
					{
						sparkData[k][1] += sparkData[k][2];
					}
					if (sparkData[k][1] < 20 && sparkData[k][2] > 0) 
					{
						sparkData[k][1] += sparkData[k][2];
					}
					
					sparkData[k][3] += MathUtil.offsetX(sparkData[k][1],
							sparkData[k][5]);
					sparkData[k][4] += MathUtil.offsetY(sparkData[k][1],
							sparkData[k][5]);
					// A spark above stage 0 may drop a stage, chosen by MathUtil.chance(10, 100).
					// It is then restarted with that stage's animation at its current position,
					// keeping its frames value.
					if (sparkData[k][0] > 0) 
					{
						if (MathUtil.chance(10, 100)) 
						{
							sparkData[k][0]--;
							int animId = 0;
							switch (sparkData[k][0]) {
								case 0:
									animId = 92;
									break;
								case 1:
									animId = 90;
									break;
								case 2:
									animId = 91;
									break;
							}
							sparks[k].reset(
									GameWorld.effectIds[71],
									(short) animId, 
									sparkData[k][3],
									sparkData[k][4], false, sparks[k].frames);
						}
					}
					/*
					 * 火花的消失
					 */
					if (sparkData[k][1] <= 0) 
					{
						sparks[k] = null;
					}
				} 
				else 
				{
					emptyCount++;
				}
			}
			
			// When every slot is empty the array is released, so paintSparks draws nothing.
			if (emptyCount == sparks.length) 
			{
				sparks = null;
			}
		}
	}
	
	public final void paintSparks(Graphics g) {
		// Positions are advanced before drawing, then converted to screen by subtracting the
		// camera.
		updateSparks();
		if (sparks != null) 
		{
			for (int i = 0; i < sparks.length; i++) 
			{
				if (sparks[i] != null 
						&& sparks[i].drawParticle(g, sparkData[i][3] - GameWorld.cameraX,
								sparkData[i][4] - GameWorld.cameraY, 100)) 
				{
					sparks[i] = null;
				}
			}
		}
	}
	
	//技能效果的帧更新
	public final void updateEffectFrame(short effectId) 
	{
		if (effectId < 0)
		{
			return;
		}
		// Example: start 5 and count 3. From 5 the counter goes 6, 7, 8; at 8 it wraps to 0 and
		// effectOn turns off, so the effect is on for three calls.
		if (effectFrame >= AnimTable.startFrames[effectId]) 
		{
			effectOn = true;
			effectFrame += 1;
			if (effectFrame >= AnimTable.startFrames[effectId] + AnimTable.frameCounts[effectId]) 
			{
				effectFrame = 0;
				effectOn = false;
			}
		}
	}

	//技能效果的进度条绘制
	public final void paintEffectFrame(Graphics g, int x, int y, int impassable,
			int hazard, short effectId) 
	{
		if (effectId < 0)	return;
		x -= GameWorld.cameraX;
		y -= GameWorld.cameraY;
		
		// The clip is reset to the full 240x320 screen before the background is drawn, and again
		// after the bar.
		g.setClip(0, 0, 240, 320);

		// Example: start 5, count 3 and effectFrame 6 give (6 − 5 + 1) * 22 / 3 = 14 px; the last
		// frame fills all 22 px.
		int barWidth = ((effectFrame - AnimTable.startFrames[effectId] + 1)
				* 22 / AnimTable.frameCounts[effectId] * 10 / 10);
		
		/*
		 * 画背景和进度条
		 */
		g.drawImage(GameWorld.speechImage, x, y, 0);
		// The bar image is drawn in full but clipped to barWidth pixels, so only that part shows.
		g.setClip(x + 5, y + 2, barWidth, GameWorld.barImage.getHeight());
		// The clip trims the image to barWidth pixels, and the clip is then reset to the full
		// 240x320 screen.
		g.drawImage(GameWorld.barImage, x + 5, y + 2, 0);
		g.setClip(0, 0, 240, 320);
	}
	
}

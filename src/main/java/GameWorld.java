/*
 * Runs the game on one thread: run calls Input.nextFrame, update and a waited-for repaint about
 * every 70 ms, and both update and paint branch on worldState. Everything else is static state
 * shared with the other classes. This includes the actor table and id lists that registerActor
 * fills, the fixed level data that startLevel loads, and the counters that removeActor raises and
 * getScore reads. It also covers the map cell registry, fades, story scrolling and record-store
 * saves. startLevel must run before updatePlay or paintPlay, which read the player and tile map it
 * sets up.
 */
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.ByteArrayInputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

/*
 * 游戏引擎：画布和每70毫秒一帧的主循环，其余都是静态的游戏状态。
 * worldState：2菜单，4游戏中，15开始新游戏
 */
public final class GameWorld extends Canvas implements Runnable
{
	/**
	 * Volatile because destroyApp may clear it from a platform thread while run polls it on the
	 * game thread.
	 */
	public static volatile boolean running;
	
	public static byte worldState;
	
	//设置
	public static boolean musicOn = true;
	public static boolean vibrationOn = true;
	public static int difficulty;
	
	//角色：下标即attrs[1]，0是主角
	public static Actor[] actors = new Actor[125];
	public static Hero2 player;
	
	//在世界中活动的角色（地图格子里的编号指向这里）
	public static int[] activeActorIds = new int[125];
	/**
	 * Live length of activeActorIds; updatePlay removes an entry by moving the last id into the
	 * freed slot, so the order changes.
	 */
	public static int actorCount;
	
	//主角一方（标志32、64）
	public static int[] hostileIds = new int[125];
	public static int hostileCount;
	
	//敌方（标志128、256）
	public static int[] busyIds = new int[125];
	public static int busyCount;
	
	//格子编号125以后的角色
	public static Actor[] extraActors = new Actor[0];
	
	//小地图上的标记点
	public static Actor[] markers;
	
	/*
	 * 动画：0主角，1敌兵，2友军，3伏兵，4特效
	 */
	public static Animation[] animations = {
		new Animation(2, 3, 0x2f8f2f, new short[] { -8, -24, 8, 0 }, new short[] { -16, -28, 16, 4 }),
		new Animation(2, 3, 0xb03020, new short[] { -8, -24, 8, 0 }, new short[] { -40, -48, 40, 16 }),
		new Animation(2, 3, 0x3050c0, new short[] { -8, -24, 8, 0 }, new short[] { -40, -48, 40, 16 }),
		new Animation(2, 3, 0x702090, new short[] { -10, -26, 10, 0 }, new short[] { -24, -40, 24, 24 }),
		new Animation(2, 2, 0xffe040, new short[] { -3, -3, 3, 3 }, new short[] { -3, -3, 3, 3 }),
	};
	
	//角色种类表，以attrs[0]为下标：种类号、种类标志、特效动画
	public static short[] classIds = new short[72];
	public static short[] classFlags = new short[72];
	public static short[] effectIds = new short[72];
	
	static
	{
		for (short i = 0; i < 72; i++)
		{
			classIds[i] = i;
		}
		//主角、友军、敌兵相互阻挡(32)，士兵可以被射击(8)
		classFlags[0] = 32;
		classFlags[1] = 32 | 8;
		classFlags[2] = 32 | 8;
		effectIds[71] = 4;
		//主角的近战序列52..67（Hero2.frameTable[0][2]的后16个）
		animations[0].meleeSeq = 52;
		/*
		 * 主角数值：0、1生命，7武器，8蓄力时间，9威力，13索敌张角，15射程，21动作表，24步速
		 */
		Hero2.classStats = new short[][] {
			{ 100, 100, 0, 0, 0, 0, 0, 0, 10, 30, 0, 0, 0, 96, 0, 160, 0, 0, 0, 0, 0, 0, 0, 0, 4 }
		};
	}
	
	public static int heroClass;
	
	//地图里的图片数
	public static int imageCount = 2;
	
	/*
	 * 关卡数据，8章共用：主角（17个attrs）、士兵（17个attrs加29个stats）、
	 * 伏兵（18个attrs加生命）、标记点(x, y)、胜利所需的歼敌数、是否有支援
	 */
	private static final short[] HERO = { 0, 0, 88, 0, 0, -1, 0, 0, 88, 520, 0, 0, 0, 0, -1, 2, 2 };
	
	/**
	 * Each row is 17 attrs followed by 29 stats; attrs[1] is the actor slot, 1 to 4 here, and
	 * attrs[14], which registerActor copies to clipIndex, is 0 only in the last row, so only that
	 * soldier starts under a script.
	 */
	private static final short[][] SOLDIERS = {
		{ 2, 1, 280, 0, 0, -1, 1, 0, 300, 520, 0, 0, 0, 0, -1, 6, 6,
			40, 40, 0, 0, 0, 0, 1, 1, 20, 10, -1, 0, 0, 96, 120, 0, 0, 1, 2, 0, 1, 3, 256, 200, 200, 0, 0, 0, -1 },
		{ 2, 2, 280, 0, 0, -1, 1, 0, 420, 300, 0, 0, 0, 0, -1, 4, 4,
			40, 40, 0, 0, 0, 0, 1, 1, 20, 10, -1, 0, 0, 96, 120, 0, 0, 1, 2, 0, 1, 3, 256, 200, 200, 0, 1, 0, -1 },
		{ 2, 3, 280, 0, 0, -1, 1, 0, 520, 560, 0, 0, 0, 0, -1, 6, 6,
			40, 40, 0, 0, 0, 0, 1, 1, 20, 10, -1, 0, 0, 96, 120, 0, 0, 1, 2, 0, 1, 3, 256, 200, 200, 0, 0, 2, -1 },
		{ 1, 4, 56, 0, 0, -1, 2, 0, 120, 470, 0, 0, 0, 0, 0, 2, 2,
			60, 60, 0, 0, 0, 0, 0, 0, 20, 10, -1, 0, 0, 96, 120, 0, 0, 1, 2, 0, 1, 3, 256, 200, 200, 0, 0, 0, -1 },
	};
	
	/**
	 * attrs[1] puts the ambusher in actor slot 5, and the value at index 18 becomes both health
	 * fields in startLevel.
	 */
	private static final short[] AMBUSHER = { 9, 5, 280, 0, 0, -1, 3, 0, 300, 200, 200, 100, 400, 300, -1, 20, 10, 1, 30 };
	
	private static final short[] MARKERS = { 560, 80 };
	
	/**
	 * Once killCounter, which counts both enemies and forts, reaches this, updatePlay ends the
	 * level with a win.
	 */
	private static final int KILL_GOAL = 5;
	
	private static final int SUPPORT = 1;
	
	private static final String TASK_TEXT = "消灭这一地区的全部日军，包括埋伏的敌人！&按0键扔手雷，支援计量条满后按*键呼叫空中支援。";
	
	/*
	 * 脚本：scripts[场景][片段]，每行9字节（0-1时间，2帧，3方向，4-5 X，6-7 Y，8标志）。
	 * 各章共用场景0：友军从(120,470)走到(200,470)，然后自由行动
	 */
	public static byte[][][] scripts = { {
		{ 0, 0, 2, 2, 0, 120, 1, (byte) 214, 0, 0, 20, 2, 2, 0, (byte) 200, 1, (byte) 214, 0, 0, 30, 0, 2, 0, (byte) 200, 1, (byte) 214, 8 }
	} };
	
	public static int stageIndex;
	
	//帧计数；脚本时间每3帧加1
	public static int frameCounter;
	public static int gameTime;
	public static byte flipDir;
	
	//关卡进度
	public static int currentLevel;
	public static int missionStep;
	public static int elapsedTicks;
	public static int killCounter;
	public static int enemiesKilled;
	public static int fortsDestroyed;
	public static int alliesLost;
	public static int civiliansLost;
	/**
	 * Frames left before the failure screen after handleDeath; 0 means the hero is not dying.
	 */
	private static int deathTimer;
	
	//主角的活动范围{left, top, right, bottom}
	public static int[] walkBounds = new int[4];
	public static boolean altTerrain;
	public static boolean wallTurn;
	public static boolean heroHit;
	/**
	 * Counts down once per play frame; heroHit follows it and switches on the red screen tint.
	 */
	public static int hitTimer;
	public static int cameraX, cameraY;
	/**
	 * Effect-animation sequence drawn at the hero's aim point on each play frame.
	 */
	private static short aimMarker;
	
	//显示在游戏上面的任务说明，切换界面时清空
	public static String activeOverlay;
	
	//装弹条的底图和进度图
	public static Image speechImage, barImage;
	
	//世界中的特效
	private static Particle[] worldEffects = new Particle[30];
	
	/**
	 * Scroll offset in quarter pixels, so story text moves one pixel every four paints.
	 */
	private static int storyScroll;
	private static int fadeTicks, fadeStep, fadeDirection;
	
	/**
	 * Builds the two bar images, loads settings from record 1 of RMS_CONFIG and opens menu screen
	 * 0 in state 2; if no record exists, the default settings stay.
	 */
	public GameWorld()
	{
		setFullScreenMode(true);
		speechImage = Image.createImage(32, 8);
		speechImage.getGraphics().fillRect(0, 0, 32, 8);
		barImage = Image.createImage(22, 4);
		Graphics g = barImage.getGraphics();
		g.setColor(0xffd000);
		g.fillRect(0, 0, 22, 4);
		loadRecord("RMS_CONFIG", 1);
		GameUiManager.loadStageImages(0);
		GameUiManager.pushScreen(0);
		setState((byte) 2);
	}
	
	public final void start()
	{
		running = true;
		new Thread(this).start();
	}
	
	/**
	 * Each frame takes the keys latched since the last one, runs logic, then paints and waits for
	 * the paint before sleeping out the rest of 70 ms; a frame that already took 70 ms or more
	 * starts the next one at once.
	 */
	public final void run()
	{
		while (running)
		{
			long start = System.currentTimeMillis();
			Input.nextFrame();
			update();
			repaint();
			serviceRepaints();
			long wait = 70 - (System.currentTimeMillis() - start);
			if (wait > 0)
			{
				try
				{
					Thread.sleep(wait);
				}
				catch (InterruptedException e)
				{
				}
			}
		}
	}
	
	protected void keyPressed(int keyCode)
	{
		Input.keyPressed(Input.toBit(this, keyCode));
	}
	
	protected void keyReleased(int keyCode)
	{
		Input.keyReleased(Input.toBit(this, keyCode));
	}
	
	public static final void setState(byte state)
	{
		worldState = state;
	}
	
	//每帧的逻辑
	public static final void update()
	{
		switch (worldState)
		{
			case 2:
				GameUiManager.updateCurrentScreen();
				break;
			case 15:
				startLevel(currentLevel);
				break;
			case 4:
				updatePlay();
				break;
		}
	}
	
	protected void paint(Graphics g)
	{
		// The clip is fixed to a 240 by 320 screen, the same size that paintBackground and the
		// overlays fill.
		g.setClip(0, 0, 240, 320);
		if (worldState == 4)
		{
			paintPlay(g);
		}
		else
		{
			paintBackground(g, 0);
			GameUiManager.paintScreenStack(g);
		}
	}
	
	public static final void paintBackground(Graphics g, int color)
	{
		g.setColor(color);
		g.fillRect(0, 0, 240, 320);
	}
	
	public static final void drawImageRegion(Graphics g, Image image, int x, int y, int width, int height,
			int destX, int destY, int anchor, int transform)
	{
		if (image != null)
		{
			g.drawRegion(image, x, y, width, height, transform, destX, destY, anchor);
		}
	}
	
	/*
	 * 关卡
	 */
	public static final void resetGame()
	{
		currentLevel = 0;
		for (int i = 0; i < GameUiManager.levelStars.length; i++)
		{
			GameUiManager.levelStars[i] = -1;
		}
	}
	
	/**
	 * Rebuilds the level from the constants whatever the level number, so every chapter plays the
	 * same map and actors and only currentLevel differs.
	 */
	public static final void startLevel(int level)
	{
		currentLevel = level;
		actors = new Actor[125];
		actorCount = hostileCount = busyCount = cellCount = 0;
		frameCounter = gameTime = elapsedTicks = 0;
		killCounter = enemiesKilled = fortsDestroyed = alliesLost = civiliansLost = deathTimer = 0;
		Effect.clear();
		worldEffects = new Particle[worldEffects.length];
		activeOverlay = null;
		// Image slots are allocated once and kept across levels.
		if (TileMap.images == null)
		{
			TileMap.images = new ImagePack[imageCount];
		}
		new TileMap().load(0);
		walkBounds = new int[] { 0, 0, TileMap.pixelWidth, TileMap.pixelHeight };
		player = new Hero2();
		player.setAttrs(HERO);
		registerActor(player);
		for (int i = 0; i < SOLDIERS.length; i++)
		{
			new Creature().setAttrs(SOLDIERS[i]);
		}
		Hero3 ambusher = new Hero3();
		//Actor.setAttrs keeps the array it is given, and the game changes it
		ambusher.setAttrs((short[]) AMBUSHER.clone());
		// Index 18 lies past the 18 attrs and holds the ambusher's health, 30, which is copied
		// into both the current and maximum health.
		ambusher.stats[0] = ambusher.stats[1] = AMBUSHER[18];
		markers = new Actor[MARKERS.length / 2];
		for (int i = 0; i < markers.length; i++)
		{
			markers[i] = new Actor()
			{
				public void onInit()
				{
				}
				
				public void onStateChanged()
				{
				}
			};
			// Markers only get attrs, with map x and y at indices 8 and 9 taken pairwise from
			// MARKERS, here (560, 80); startLevel does not register them, so they stay out of the
			// actor lists.
			markers[i].attrs = new short[] { 0, 0, 16, 0, 0, -1, -1, -1, MARKERS[i * 2], MARKERS[i * 2 + 1] };
		}
		Options.idleMode = SUPPORT;
		// Cells and camera are built before state 4 begins, so the first painted frame already has
		// a camera position.
		updateCells();
		updateCamera();
		GameUiManager.loadStageImages(1);
		setState((byte) 4);
	}
	
	//把角色放进世界：按attrs[1]存放，按标志加入两方的列表
	public static final void registerActor(Actor actor)
	{
		// attrs[1] is the slot in actors and has to be unique within a level.
		int id = actor.attrs[1];
		actors[id] = actor;
		// attrs[14] picks the starting script clip; -1 means the actor acts on its own from the
		// first frame.
		actor.clipIndex = actor.attrs[14];
		activeActorIds[actorCount++] = id;
		// The lists exclude each other: an actor that reports hostile is not also put in busyIds.
		if (actor.isHostile())
		{
			hostileIds[hostileCount++] = id;
		}
		else if (actor.isBusy())
		{
			busyIds[busyCount++] = id;
		}
	}
	
	public static final Actor getActor(short id)
	{
		return actors[id];
	}
	
	//角色被消灭：记下死亡并按阵营计数
	public static final void removeActor(Actor actor)
	{
		// dead only marks the death; the actor leaves activeActorIds in updatePlay once its
		// runState returns false.
		actor.dead = true;
		if (actor.isBusy())
		{
			// Busy actors of type 4 to 7 count as forts and the rest as enemies, and both raise
			// killCounter, so killing 3 soldiers and 2 forts reaches the goal of 5.
			if (actor.attrs[0] >= 4 && actor.attrs[0] <= 7)
			{
				fortsDestroyed++;
			}
			else
			{
				enemiesKilled++;
			}
			killCounter++;
		}
		else if (actor.isHostile())
		{
			if (actor.attrs[0] == 17 || actor.attrs[0] == 18)
			{
				civiliansLost++;
			}
			else
			{
				alliesLost++;
			}
		}
	}
	
	//事件（2：士兵死亡）不计分：评分只看结算画面上的各项（getScore）
	public static final void queueEvent(int event, int value)
	{
	}
	
	private static void updatePlay()
	{
		// The left soft key leaves play for screen 10 before any counter or actor advances, so the
		// paused frame is not simulated.
		if (Input.isKeyPressed(65536))
		{
			setState((byte) 2);
			GameUiManager.pushScreen(10);
			return;
		}
		if (Input.isKeyPressed(16384))
		{
			activeOverlay = TASK_TEXT;
		}
		frameCounter++;
		gameTime = frameCounter / 3;
		elapsedTicks++;
		for (int i = 0; i < actorCount; i++)
		{
			Actor actor = actors[activeActorIds[i]];
			if (actor.clipIndex != -1)
			{
				//按脚本行动，脚本结束后恢复
				actor.done = true;
				// If the clip ends during this call, done is cleared and the actor falls through
				// to its normal runState in the same frame.
				actor.updateClipFrame();
				if (actor.clipIndex != -1)
				{
					actor.loadFrameDir();
					continue;
				}
				actor.done = false;
			}
			if (!actor.runState())
			{
				//updateDeath把角色移出了世界
				actors[activeActorIds[i]] = null;
				// The last id fills slot i, and i is decremented so the moved actor is still
				// updated this frame.
				activeActorIds[i--] = activeActorIds[--actorCount];
				continue;
			}
			// Hero3 only refreshes its frame direction, while every other actor advances its
			// effect frame using stats[7].
			if (actor instanceof Hero3)
			{
				actor.loadFrameDir();
			}
			else
			{
				actor.updateEffectFrame(actor.stats[7]);
			}
			//生命耗尽而没有死亡处理的角色（伏兵）下一帧移出世界
			if (actor != player && !actor.dead && actor.stats[0] <= 0)
			{
				actor.attrs[5] = 0;
			}
		}
		Effect.updateAll();
		updateCells();
		updateCamera();
		if (hitTimer > 0)
		{
			hitTimer--;
		}
		heroHit = hitTimer > 0;
		// The win check comes first, so reaching the kill goal in the same frame as a pending
		// death still counts as a win.
		if (killCounter >= KILL_GOAL)
		{
			setState((byte) 2);
			GameUiManager.pushScreen(11);
		}
		else if (deathTimer > 0 && --deathTimer == 0)
		{
			//任务失败，回到任务大厅
			setState((byte) 2);
			GameUiManager.loadStageImages(0);
			GameUiManager.pushScreen(14);
		}
	}
	
	/*
	 * 重建地图格子登记：数据层的-1..-126指向格子，每格最多5个角色，存的是activeActorIds的下标
	 */
	private static int cellCount;
	
	/**
	 * Last frame's cells are cleared from layer 2 and rebuilt from scratch, because the
	 * swap-removal in updatePlay changes activeActorIds indices.
	 */
	private static void updateCells()
	{
		while (cellCount > 0)
		{
			TileMap.setLayerDataByIndex((byte) 2, TileMap.cellIndices[--cellCount], (byte) 0);
		}
		for (int i = 0; i < actorCount; i++)
		{
			Actor actor = actors[activeActorIds[i]];
			if (!Geometry.contains(actor.attrs[8], actor.attrs[9], 0, 0, TileMap.pixelWidth, TileMap.pixelHeight))
			{
				continue;
			}
			byte value = TileMap.getLayerData((byte) 2, actor.attrs[8], actor.attrs[9]);
			int cell;
			// A free tile gets a new cell while fewer than 126 exist; cell c is written as -c-1,
			// so cell 0 is -1 and cell 125 is -126, and the returned tile index is kept for the
			// next clearing.
			if (value == 0 && cellCount < 126)
			{
				cell = cellCount++;
				TileMap.cellIndices[cell] = TileMap.setLayerData((byte) 2, actor.attrs[8], actor.attrs[9], (byte) (-cell - 1));
				TileMap.cellActorCount[cell] = 0;
			}
			else if (value < 0 && value > -127)
			{
				cell = -value - 1;
			}
			else
			{
				// Positive values belong to the map itself, and actors standing on them, or on a
				// tile once all 126 cells are used, are not registered.
				continue;
			}
			// Each cell keeps at most five actors, and a sixth on the same tile is left out for
			// this frame.
			if (TileMap.cellActorCount[cell] < 5)
			{
				TileMap.cellActorIds[cell * 5 + TileMap.cellActorCount[cell]++] = (short) i;
			}
		}
	}
	
	//镜头跟着主角，不出地图
	private static void updateCamera()
	{
		// Centres the hero and clamps to the map: with a map 800 wide, hero x 100 gives 0 and hero
		// x 700 gives 560; a map narrower than the screen gives 0 because max is applied last.
		cameraX = Math.max(0, Math.min(player.attrs[8] - 120, TileMap.pixelWidth - 240));
		cameraY = Math.max(0, Math.min(player.attrs[9] - 160, TileMap.pixelHeight - 320));
	}
	
	private static void paintPlay(Graphics g)
	{
		// Later draws cover earlier ones: tiles, then the aim marker, the red hit tint, the
		// sliding UI layers and the task text on top.
		TileMap.updateBuffer(cameraX, cameraY, false);
		TileMap.draw(g, cameraX, cameraY);
		drawSprite(g, (byte) 0, aimMarker, player.aimX - cameraX, player.aimY - cameraY);
		if (heroHit)
		{
			MathUtil.fillTranslucentRect(g, 0, 0, 240, 320, 0x50ff0000);
		}
		GameUiManager.paintSlidingLayers(g, frameCounter);
		if (activeOverlay != null)
		{
			GameUiManager.paintTaskDescription(g, activeOverlay);
		}
	}
	
	//画世界特效
	public static final void drawLayer(Graphics g, int x, int y, int depth)
	{
		for (int i = 0; i < worldEffects.length; i++)
		{
			Particle p = worldEffects[i];
			// Only particles of the requested depth are drawn, and each one is freed once it
			// reports a finished playback.
			if (p != null && p.drawParticle(g, p.x - x, p.y - y, depth))
			{
				worldEffects[i] = null;
			}
		}
	}
	
	public static final void addEffect(short anim, short seq, int x, int y, int dx, int dy, boolean loop,
			byte frames, int depth)
	{
		// When all 30 slots are in use, the new effect is dropped.
		for (int i = 0; i < worldEffects.length; i++)
		{
			if (worldEffects[i] == null)
			{
				worldEffects[i] = new Particle(anim, seq, x, y, dx, dy, loop, frames, depth);
				return;
			}
		}
	}
	
	//在屏幕坐标画特效动画的一个序列，按帧计数播放；放到最后一步时返回true（layer 0：特效动画）
	public static final boolean drawSprite(Graphics g, byte layer, int seq, int x, int y)
	{
		// Playback follows the global frame counter instead of a per-sprite position: with 2 parts
		// of 2 steps there are 4 steps, and frame 7 gives step 3, part 1, and returns true.
		Animation anim = animations[effectIds[71]];
		int extent = anim.getPartExtent(seq, 0);
		int steps = anim.getFrameCount(seq) * extent;
		int step = frameCounter % steps;
		anim.drawFrame(g, seq, step / extent, x, y, false);
		return step == steps - 1;
	}
	
	public static final void setAimMarker(short seq)
	{
		aimMarker = seq;
	}
	
	public static final void resetHeroStatus()
	{
		heroHit = false;
		hitTimer = 0;
		Hero2.invulnTicks = 0;
		Hero2.holdCount = 0;
	}
	
	//主角死亡：死亡动画播放后关卡失败
	public static final void handleDeath(Actor hero)
	{
		// updatePlay counts this down and opens the failure screen after 30 frames, about 2.1
		// seconds at 70 ms per frame.
		deathTimer = 30;
	}
	
	//评分：剩余生命的百分比乘10，歼敌和据点每个加200，友军和平民每损失一个减200
	public static final int getScore()
	{
		// Life 60 of 100 gives 600, and 4 enemies and 1 fort minus 1 lost ally add 800, for a
		// total of 1400.
		return player.stats[0] * 1000 / player.stats[1]
				+ (enemiesKilled + fortsDestroyed - alliesLost - civiliansLost) * 200;
	}
	
	public static final int computeStars(int score)
	{
		// Each 500 points earns a star, up to three, so 1400 gives 2.
		return Math.min(3, score / 500);
	}
	
	public static final void returnToMenu()
	{
		TileMap.release();
		setState((byte) 2);
	}
	
	public static final void exitApp()
	{
		running = false;
		// destroyApp only stops the loop here, and notifyDestroyed then tells the platform the
		// MIDlet has ended.
		CMIDlet.instance.destroyApp(true);
		CMIDlet.instance.notifyDestroyed();
	}
	
	public static final short readShort(byte high, byte low)
	{
		// The low byte is masked so its sign does not spread: readShort(1, (byte) 214) is 256 +
		// 214 = 470, which is how the script stores Y 470.
		return (short) ((high << 8) | (low & 0xff));
	}
	
	/*
	 * 章节故事框：inset是文字离框边的距离，文字慢慢向上滚动，滚完从下面重新开始
	 */
	public static final void drawTextBox(Graphics g, String text, int x, int y, int width, int inset, int background, int color)
	{
		// The box holds four text lines of fontHeight + 2 each, plus the inset on both sides.
		int height = 4 * (FontHolder.fontHeight + 2) + 2 * inset;
		g.setColor(background);
		g.fillRect(x, y, width, height);
		g.setColor(color);
		int[] rect = { 0, x + inset, y + inset, width - 2 * inset, height - 2 * inset };
		int end = GameUiManager.drawWrappedText(g, text, -(storyScroll >> 2), rect, 20, 0);
		// Once the text end, moved up by the scroll, passes above the box top, the scroll restarts
		// at minus the box height so the text re-enters from the bottom.
		if (end - (storyScroll++ >> 2) < y)
		{
			storyScroll = -height << 2;
		}
	}
	
	public static final void resetStoryScroll()
	{
		storyScroll = 0;
	}
	
	//渐变：direction 1变黑
	public static final void startFade(int direction, int ticks)
	{
		fadeDirection = direction;
		fadeTicks = ticks;
		fadeStep = 0;
	}
	
	public static final void paintFade(Graphics g)
	{
		if (fadeStep < fadeTicks)
		{
			fadeStep++;
		}
		// With 10 ticks the alpha climbs 25, 51 and so on up to 255, one step per paint; direction
		// 1 darkens toward opaque black, and any other value uses 255 minus it to clear the black.
		int alpha = 255 * fadeStep / fadeTicks;
		MathUtil.fillTranslucentRect(g, 0, 0, 240, 320, (fadeDirection == 1 ? alpha : 255 - alpha) << 24);
	}
	
	public static final boolean isFadeDone()
	{
		return fadeStep >= fadeTicks;
	}
	
	/*
	 * 记录：RMS_CONFIG存音乐、震动、难度；RMS_GAME存各章的星级
	 */
	public static final boolean[] getSaveFlags()
	{
		// Only RMS_GAME is looked for, so the single flag tells whether star progress has ever
		// been saved.
		String[] names = RecordStore.listRecordStores();
		boolean[] flags = new boolean[1];
		for (int i = 0; names != null && i < names.length; i++)
		{
			flags[0] |= "RMS_GAME".equals(names[i]);
		}
		return flags;
	}
	
	public static final void saveRecord(String name, int id)
	{
		try
		{
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			DataOutputStream out = new DataOutputStream(bytes);
			// RMS_CONFIG takes three values in this order, and loadRecord reads them back the same
			// way; any other name stores the star array.
			if (name.equals("RMS_CONFIG"))
			{
				out.writeBoolean(musicOn);
				out.writeBoolean(vibrationOn);
				out.writeByte(difficulty);
			}
			else
			{
				out.write(GameUiManager.levelStars);
			}
			byte[] data = bytes.toByteArray();
			RecordStore store = RecordStore.openRecordStore(name, true);
			// A new store gets its first record added, and later saves overwrite record id, so
			// callers pass the id of that first record, which is 1 in a fresh MIDP store.
			if (store.getNumRecords() == 0)
			{
				store.addRecord(data, 0, data.length);
			}
			else
			{
				store.setRecord(id, data, 0, data.length);
			}
			store.closeRecordStore();
		}
		catch (Exception e)
		{
			// Failures are printed and the save is skipped, so callers see no error.
			e.printStackTrace();
		}
	}
	
	public static final void loadRecord(String name, int id)
	{
		try
		{
			RecordStore store = RecordStore.openRecordStore(name, false);
			// The whole record is read into memory before the store closes, so the stream can
			// still be read afterwards.
			DataInputStream in = new DataInputStream(new ByteArrayInputStream(store.getRecord(id)));
			store.closeRecordStore();
			if (name.equals("RMS_CONFIG"))
			{
				musicOn = in.readBoolean();
				vibrationOn = in.readBoolean();
				difficulty = in.readByte();
			}
			else
			{
				in.readFully(GameUiManager.levelStars);
			}
		}
		catch (Exception e)
		{
			//没有记录时保持原值
		}
	}
	
	public static final void deleteRecord(String name)
	{
		try
		{
			// Deleting a store that does not exist throws, and that is ignored.
			RecordStore.deleteRecordStore(name);
		}
		catch (Exception e)
		{
		}
	}
}

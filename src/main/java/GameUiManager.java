/*
 * Runs the menu and HUD layer of a 240x320 MIDP game. A static initializer reads packed sub-image
 * and frame tables from uidata.bin, precomputes placeholder rectangles into layoutCache and sets
 * every menu cursor, so the class is ready as soon as it is first touched. Screens are small
 * integer ids kept on a stack. updateCurrentScreen routes key input to the handler for
 * currentScreen, and paintScreenStack paints only that top screen. Handlers change screens with
 * pushScreen and popScreen, and pushScreen runs per-screen setup through onEnterScreen. Drawing
 * goes through drawUiFrame and the text helpers, which read the image slots that loadStageImages
 * fills for the menus, gameplay or the ending.
 */
import java.io.DataInputStream;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameUiManager {
	/**
	 * Read once, by loadUiData from the static initializer, so changing this path after the class
	 * is loaded has no effect.
	 */
	public static String uiDataPath = "/bin/uidata.bin";
	/**
	 * One short array per sub-image: [0] image slot in images, [1] to [4] source x, y, width and
	 * height, and an optional [5] transform. A negative [0] marks a layout placeholder, which
	 * drawUiFrame skips and which buildLayoutCache reads with its width at [4] and height at [5].
	 */
	public static short[][] uiSubImages;
	/**
	 * Indexed [group][state][frame]; each frame is a flat run of (sub-image, dx, dy) triples, with
	 * dx and dy measured from the centre of the target rectangle.
	 */
	public static short[][][][] frameTable;
	// Layouts keyed by the packed frame id (group << 16 | state << 8 | frame)
	private static Hashtable layoutCache;
	/**
	 * Shared animation counter for drawAnimatedFrame. The main menu and chapter select compare it
	 * with a state's frame count to know when their opening animation has ended; onEnterScreen(0)
	 * and chapter changes reset it.
	 */
	public static int frameCursor = 0;
	/**
	 * The whole screen in the {id, x, y, width, height} rectangle format used throughout; its
	 * centre (120, 160) is the origin that full-screen panels are laid out from.
	 */
	private static final int[] screenRect = { 0, 0, 0, 240, 320 };
	/**
	 * Vertical text offset; pushScreen zeroes it, and startIntro sets it to 100 before the ending
	 * text scrolls.
	 */
	public static int textScroll = 0;
	/**
	 * Image slots referenced by uiSubImages[i][0] and by fixed indices in the HUD code;
	 * loadStageImages empties all 25 before loading a stage's set.
	 */
	public static Image[] images = new Image[25];
	/**
	 * Screen id directly below the current one on the stack, or -1. Settings and help read it to
	 * decide where Back returns.
	 */
	public static int previousScreen;
	/**
	 * Id on top of screenStack, or -1 when the stack is empty; paintScreen draws a screen only
	 * when it equals this value.
	 */
	public static int currentScreen;
	/**
	 * Holds up to 15 screen ids, bottom first; entries above stackTop are stale.
	 */
	private static int[] screenStack = new int[15];
	/**
	 * Index of the top entry, or -1 for an empty stack.
	 */
	private static int stackTop = -1;
	/**
	 * Packed frame ids for group 0, state 4, frames 0 to 7 (1024 is 4 << 8). paintChapterSelect
	 * indexes this array with the chapter cursor to draw that chapter's picture.
	 */
	public static final int[] frameCodes = { 1024, 1025, 1026, 1027, 1028, 1029, 1030, 1031 };
	/**
	 * Packed ids for group 0, state 2, frames 0 to 16. Only the array's length is used here, to
	 * size pagedCursor.
	 */
	private static final int[] codeTable = { 512, 513, 514, 515, 516, 517, 518, 519, 520, 521, 522, 523, 524, 525,
			526, 527, 528 };
	/**
	 * Counts updateCurrentScreen calls since the last pushScreen; paintStats uses it as the
	 * running value of its count-up.
	 */
	public static int tickCounter;
	/**
	 * Only its length, 2, is used, as the item count of stateCursor.
	 */
	private static final String[] stateKeys = { "xx", "yy" };
	// Cursor arrays: [0] position, [1] item count, [2] selects which pair of keys moves the cursor
	private static byte[] stateCursor = new byte[3];
	/**
	 * Mode 1 cursor over the six main menu entries.
	 */
	private static byte[] mainMenuCursor = new byte[3];
	private static final String[] mainMenuItems = { "新游戏", "继续", "设置", "帮助", "关于", "退出" };
	private static final String[] warningTexts = { "警告！", "开始新游戏会删除所有游戏内容，是否继续？", "当前没有存储记录！" };
	private static final String[] exitTexts = { "退出！", "确定要退出游戏吗？" };
	private static final String[] buttonLabels = { "确定", "返回", "取消" };
	/**
	 * Number of playable chapters. It also caps chapter selection, and saveScore treats level
	 * levelCount - 1 as the one after which the ending follows.
	 */
	public static byte levelCount = 8;
	/**
	 * Best star count per level, or -1 while a level is not completed. isLevelUnlocked reads these
	 * values, and saveScore raises them.
	 */
	public static byte[] levelStars = { -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1,
			-1, -1, -1, -1 };
	/**
	 * isLevelUnlocked always treats levelIds[0] as open.
	 */
	public static final byte[] levelIds = { 0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15, 16, 17, 18, 19, 20,
			21, 22, 23 };
	private static final String[] chapterTitles = { "第一章：进入上海", "第二章：切断供给", "第三章：争夺街区", "第四章：汇山码头", "第五章：守卫汇山",
			"第六章：重创日军", "第七章：解救学生", "第八章：四行仓库" };
	/**
	 * Indexed by selectedChapter; chapterCursor covers the first eight entries, one per chapter
	 * title.
	 */
	private static final String[] chapterStories = {
			"8月9日夜，我接到第一条命令，我奉命带领我的2连进攻闸北区，消灭那里所有的日军。据说还有一些市民没有逃脱出来，日军竟然对这些手无寸铁的老百姓机枪扫射。",
			"我奉命带领一支小部队去侦察敌营，在躲过了部分日军的反侦察后，我们误打误撞的进入了一个日军的管制区域，这里竟然是一个日军重兵把守的油库。好戏上演了。",
			"上海的战局越来越激烈，听说罗店战役死伤惨重，上面给了我们新的任务，夺回丢失的街区，不惜代价，日军已经步步为营，进攻很吃力。",
			"日军之所以能够猖狂进攻，靠的就是他们的海上优势，所以上面决定消灭停靠在汇山码头的日军，这是我经历最惨的战斗，我的部下很多都阵亡了。",
			"持续了一天的激烈战斗，我们终于啃下了这块硬骨头，但是听说日军又将发起新的反击。王团长很生气，说他死也不下前线，明天就将来临。",
			"侦查营的兄弟告诉我们，敌人的主力都去了市区，他们停留着港口维修的军舰现在反而没多少人看守了，张旅长很信任我，他希望我能完成任务，去炸掉他们。",
			"虽然我们取得了短暂的胜利，但是越来越多的消息传闻上面不想打了，现在城市里还有很多学生没有逃出来，张旅长让我去帮他们。",
			"诚然，我们在上海的战斗输了，大家都不甘心，为了避免更大的失败，军部决定把主力部队转移，我们奉命掩护主力部队，最后撤离，四行仓库，这里就是我们的阵地！",
			"斯大林格勒战役中，德军损失惨重。为了挽回败局，德军力图通过库尔斯克创造一个“德国的斯大林格勒战役”，进而占领顿河、伏尔加河流域，攻占莫斯科。苏联针对敌人的动向进行了战略部署。1943年5月1日，苏军先遣队奉命清除对主力部队构成威胁的敌军沿路碉堡……",
			"1943年7月5 日凌晨2时，库尔斯克会战以苏军的大规模炮击宣告开始。1943年7月12日，以SS装甲军为核心的德军在普罗赫洛夫卡附近同赶来增援的苏草原方面军的第5坦克近卫集团军和第5近卫集团军展开了一场史无前例的坦克遭遇战……",
			"1941年9月8日到1944年1月27日列宁格勒被围困的872天里，苏联政府和人民通过拉多加湖“生命之路”成功组织了对城市的供应。前线部队击退了敌人不断的进攻，1944年1月，德军孤注一掷对市郊机场进行突袭……",
			"1944年1月14日至3月1日，苏军在列宁格勒和诺夫哥罗德附近实施了第一次突击，全歼德军3个师，击溃23个师，苏军西进220至280公里，使列宁格勒从德军的长期围困中彻底解脱出来。  1月24日至4月17日，苏军在第聂伯河右岸乌克兰地区实施了第二次突击……",
			"1944年，苏军连续发动10次重大的战略性战役，解放了全国并进入波、罗、保 、南等国作战。在消灭了波、捷、匈境内的德军后，在西方盟军的协同配合下，两面夹击德国本土。1945年4月6日，白俄罗斯第3方面军在进行一个半小时炮火准备并实施航空兵突击后对柯尼斯堡发起进攻。第39集团军楔入德军防御4公里逼近柯尼斯堡—皮劳铁路……",
			"1945年4月16日，苏军从奥得河、尼斯河同时向柏林发起攻击。而孤注一掷的德军倾尽其兵力，构筑了三道防线抵抗苏军……",
			"1945年4月20日，苏军攻入柏林防御圈，与英美联军形成了对柏林的包围，25日苏军准备和英美联军在易北河进行会师……",
			"1945年4月27日，苏军攻进柏林市。4月30日，苏军向象征着德国最高权力机构的国会大厦发起了猛烈突击……",
			"1942年夏天，希特勒调集237个师的兵力进军顿河东岸。苏军在塞瓦斯托波尔战略要地筑起坚固的防御工事和地下弹药库。久攻不下的德军调来了一支神秘的重炮营……",
			"1945年4月27日，苏军攻进柏林市。28日，一支苏军坦克营遭遇到一辆恐怖的巨型坦克……",
			"在苏联卫国战争时期，有一种令法西斯闻风丧胆、被德军称为“黑死神” 的对地攻击机：伊尔－2。1943年7月7日，在改变苏德战场局势库尔斯克会战中，发挥了巨大作用……",
			"1941年11月28日夜，德军第7坦克师占领亚赫罗马以及莫斯科-伏尔河运河上的一座桥梁，并将其10辆坦克调遣至运河东岸。时任红军第1突击军军长的库兹涅佐夫中将亲自命令第73装甲列车出击迎敌……",
			"德国精锐503重装甲营，对抗王牌部队！",
			"",
			"1943年7月库尔斯克会战中，苏军遭遇了一组特别的对手：第2党卫队装甲师“帝国师团”第3装甲营，他们装备了50余辆被缴获的T-34坦克……",
			"虎式，虎王，猎虎，突击虎！对抗全虎部队！" };
	private static final String[] statusTexts = { "战役已激活！", "任务未激活！" };
	/**
	 * Mode 0 cursor over the eight chapter titles; resetChapterCursor replaces the array instead
	 * of clearing it.
	 */
	public static byte[] chapterCursor = new byte[3];
	/**
	 * Set in handleChapterKey. paintChapterSelect takes the story text from this value, while the
	 * title follows chapterCursor[0].
	 */
	public static int selectedChapter;
	/**
	 * Value that setCounterDisplay resumes from while countDirection is non-zero.
	 */
	public static int lastValue;
	/**
	 * Sign of the running count in setCounterDisplay: 1 counts up, -1 counts down, 0 is idle.
	 */
	public static byte countDirection;
	/**
	 * Six digit slots, least significant first; setDigitValue writes only element [0] of each
	 * pair.
	 */
	public static int[][] digitSlots = new int[6][2];
	private static final String[] upgradeNames = { "火力", "装甲", "移动", "装弹" };
	/**
	 * Paged cursor filled by initMenuCursorFull, which writes indices 0 to 6: position, a second
	 * zeroed entry, page count, items per page, items on the last page and two extra values.
	 */
	private static byte[] pagedCursor = new byte[codeTable.length];
	/**
	 * When true, paintSettings draws a dialog over the settings panel, holding the hint text for
	 * the selected row.
	 */
	private static boolean showSettingsPanel;
	/**
	 * Row labels of the settings screen. handleSettingsKey steps past row 0, and paintSettings
	 * draws labels from row 1 on.
	 */
	private static final String[] soundMenuItems = { "音乐设置", "震动设置", "难度设置" };
	private static final String[] switchLabels = { "开", "关" };
	public static final String[] onOffLabels = { "开", "关" };
	public static final String[] difficultyLabels = { "新兵", "一般", "专家" };
	/**
	 * Indexed [row][option], with the option taken from that row's cursor.
	 */
	private static final String[][] settingHints = { { "当前音乐已设置为开！", "当前音乐已设置为关！" }, { "当前震动已设置为开！", "当前震动已设置为关！" },
			{ "当前难度已设置为新兵！", "当前难度已设置为一般1", "当前难度已设置为专家！" } };
	/**
	 * Mode 1 row cursor. prepareSettings sets its count to 2 when coming from the game menu and to
	 * 3 otherwise, which hides or shows the difficulty row.
	 */
	public static byte[] settingsCursor = new byte[3];
	/**
	 * Option cursors in mode 0. Index 0 means on for music and vibration, and the difficulty index
	 * is stored directly in GameWorld.difficulty.
	 */
	private static byte[] musicCursor = new byte[3];
	public static byte[] vibrateCursor = new byte[3];
	public static byte[] difficultyCursor = new byte[3];
	private static final String[] helpTexts = { "帮助",
			"　　　主菜单操作&方向键：移动选项&左软键：确定&右软键：返回&　　　游戏菜单操作&方向键：移动选项&左软键：确定&右软键：返回&　　　游戏操作&2,4,6,8键及方向键：移动&5键及中间键：攻击&0键:主角扔手雷&*键:调出任务说明&左软键：调出游戏菜单" };
	/**
	 * Clip and wrap box for the help text: x 37, y 112, width 180, height 119.
	 */
	private static int[] helpRect = { -1, 37, 112, 180, 119 };
	/**
	 * Set to 320 - 112 - 119 = 89 in the static initializer, the screen space left below helpRect.
	 */
	private static int helpSpaceBelow;
	/**
	 * Passed to drawWrappedText as lineOffset. It starts at helpSpaceBelow, drops by 3 per paint
	 * and restarts at twice helpSpaceBelow.
	 */
	private static int helpScrollOffset;
	private static final String[] aboutTexts = { "关于", "示例游戏工作室&000－00000000&www.studio.example&service@studio.example&" };
	/**
	 * Box for the about text, which drawHelpText draws with each line centred in this width.
	 */
	public static int[] aboutRect = { -1, 5, 50, 230, 220 };
	private static final String[] gameMenuItems = { "继续战斗", "回主菜单", "设置", "帮助" };
	private static final String[] gameMenuModeLabels = { "退出", "是否进入任务大厅？" };
	/**
	 * Mode 1 cursor over the four in-game menu items.
	 */
	private static byte[] gameMenuCursor = new byte[3];
	private static final String[] statLabels = { "任务用时:", "生命奖励:", "歼敌数量:", "摧毁要塞:", "友军损失:", "市民死亡:", "等级:" };
	private static final String[] unitNames = { "T26坦克", "T70坦克", "T34/76坦克", "231装甲车", "251装甲车", "3号突击炮", "虎式6e",
			"SU-85猎坦克", "野蜂hummer", "T34/85坦克", "豹式5g", "JS2型坦克", "象式elephant", "突击虎Sturmtiger", "虎王6b",
			"猎虎jagdtiger", "鼠式mice", "IL2" };
	private static final String[] rankingLabels = { "计分", "激活新内容" };
	/**
	 * Stars earned for the finished level, set by loadStarRating when the results screen is
	 * entered.
	 */
	private static int starCount;
	/**
	 * Emptied by saveScore before the game record is saved.
	 */
	private static Vector pendingRecords = new Vector();
	/**
	 * True while the results screen counts its numbers up; the first key press in saveScore clears
	 * it so the final values show.
	 */
	private static boolean scorePending = true;
	/**
	 * Phase counter of paintIntro. Below 12 it waits, up to 72 the bars close, up to 120 the text
	 * scrolls and holds and the bars reopen, and after that the screen fades out.
	 */
	private static int introFrame;
	/**
	 * Height of the top letterbox bar; the bottom bar is twice this height.
	 */
	private static int introScroll;
	/**
	 * Makes GameWorld.startFade run once per ending; it is cleared when the ending returns to the
	 * main menu.
	 */
	private static boolean introFinished;
	/**
	 * Pixels the epilogue text moves up per paint.
	 */
	private static int introSpeed = 2;
	/**
	 * Visibility of the sliding HUD parts: [0] health panel, [1] mini-map, [2] kill count and
	 * timer, [3] ammo count. Each flag turns true as soon as its part opens and false once the
	 * part has slid fully out.
	 */
	public static boolean[] slideFlags = { false, false, false, false };
	/**
	 * Each slideOpen flag sets the direction of its part, and each slideOffset is the part's
	 * current distance from its resting place. The starting offsets are also the fully hidden
	 * distances: 80, 50, 36, 45 and 45.
	 */
	public static boolean slideOpenA = true;
	private static byte slideOffsetA = 80;
	public static boolean slideOpenB = true;
	private static byte slideOffsetB = 50;
	/**
	 * paintHud opens this part only when Hero2.idleTicks is exactly 300.
	 */
	public static boolean slideOpenC = false;
	private static byte slideOffsetC = 36;
	public static boolean slideOpenD = true;
	private static byte slideOffsetD = 45;
	public static boolean slideOpenE = true;
	private static byte slideOffsetE = 45;

	static {
		// loadUiData must run first, because buildLayoutCache walks the tables it fills.
		loadUiData();
		// Marks the stack empty: no current or previous screen, and every slot set to -1.
		currentScreen = -1;
		previousScreen = -1;
		int i = screenStack.length - 1;
		while (i >= 0) {
			screenStack[i] = -1;
			i--;
		}
		buildLayoutCache();
		// Each cursor gets its list length as its count. Mode 0 items move with keys 4 and 8, mode
		// 1 items with keys 1 and 2.
		initMenuCursor(stateCursor, stateKeys.length, 0);
		initMenuCursor(mainMenuCursor, mainMenuItems.length, 1);
		initMenuCursor(chapterCursor, chapterTitles.length, 0);
		// Zero items at four per page gives a page count of 0, 4 items per page and a last-page
		// count of 0.
		initMenuCursorFull(pagedCursor, 0, 4, (byte) -1, (byte) 2);
		initMenuCursor(settingsCursor, soundMenuItems.length, 1);
		initMenuCursor(musicCursor, switchLabels.length, 0);
		initMenuCursor(vibrateCursor, onOffLabels.length, 0);
		initMenuCursor(difficultyCursor, difficultyLabels.length, 0);
		// With helpRect at y 112 and height 119 this is 89, so the first help line starts at 112 +
		// 89 = 201.
		helpSpaceBelow = 320 - helpRect[2] - helpRect[4];
		helpScrollOffset = helpSpaceBelow;
		initMenuCursor(gameMenuCursor, gameMenuItems.length, 1);
	}

	/**
	 * The page count rounds up. The last page holds the remainder, or a full page when the count
	 * divides evenly: 10 items at 4 per page give 3 pages with 2 on the last, 8 items give 2 pages
	 * with 4 on the last, and 0 items give 0 and 0. The array needs at least 7 entries.
	 */
	private static void initMenuCursorFull(byte[] cursor, int count, int perPage, byte extraA, byte extraB) {
		cursor[0] = 0;
		cursor[1] = 0;
		cursor[2] = (byte) (count / perPage);
		if (count % perPage != 0) {
			cursor[2]++;
		}
		cursor[3] = (byte) perPage;
		byte lastPage = (byte) (count % perPage);
		if (count != 0 && count % perPage == 0) {
			lastPage = cursor[3];
		}
		cursor[4] = lastPage;
		cursor[5] = extraA;
		cursor[6] = extraB;
	}

	/**
	 * Resets the position to 0 and stores the count and key mode; the position is not checked
	 * against the count here.
	 */
	private static void initMenuCursor(byte[] cursor, int count, int mode) {
		cursor[0] = 0;
		cursor[1] = (byte) count;
		cursor[2] = (byte) mode;
	}

	// Moves the cursor with wrap-around and returns the new position
	private static int advanceCursor(byte[] cursor) {
		// Mode 0 steps back on key 4 and forward on key 8; mode 1 uses keys 1 and 2. With 6 items,
		// back from 0 gives 5 and forward from 5 gives 0. A count of 0 would leave the position at
		// -1 after a back step.
		int result = 0;
		if ((cursor[2] == 0 && Input.isKeyPressed(4))
				|| (cursor[2] == 1 && Input.isKeyPressed(1))) {
			cursor[0]--;
			cursor[0] = cursor[0] < 0 ? (byte) (cursor[1] - 1) : cursor[0];
		}
		if ((cursor[2] == 0 && Input.isKeyPressed(8))
				|| (cursor[2] == 1 && Input.isKeyPressed(2))) {
			cursor[0]++;
			cursor[0] = cursor[0] > cursor[1] - 1 ? 0 : cursor[0];
		}
		return cursor[0];
	}

	/**
	 * Stage 0 loads the menu set. Stage 1 loads the gameplay set with the HUD bars, digit strips
	 * and mini-map marker images. Stage 2 loads only the ending background into slot 24, and any
	 * other stage just empties the slots. A failed load is swallowed, so that slot and every later
	 * slot of the same stage stay null.
	 */
	public static final void loadStageImages(int stage) {
		try {
			clearImageSlots();
			if (stage == 0) {
				images[3] = Image.createImage("/bin/button.png");
				images[4] = Image.createImage("/bin/fengmian.png");
				images[5] = Image.createImage("/bin/help.png");
				images[6] = Image.createImage("/bin/levelImg.png");
				images[7] = Image.createImage("/bin/kuai.png");
				images[8] = Image.createImage("/bin/mian.png");
				images[9] = Image.createImage("/bin/UI02.png");
			} else if (stage == 1) {
				images[3] = Image.createImage("/bin/button.png");
				images[5] = Image.createImage("/bin/help.png");
				images[9] = Image.createImage("/bin/UI02.png");
				images[21] = Image.createImage("/bin/shizi03.png");
				images[15] = Image.createImage("/bin/hp.png");
				images[16] = Image.createImage("/bin/hp1.png");
				images[17] = Image.createImage("/bin/zhuangdang.png");
				images[18] = Image.createImage("/bin/planetime.png");
				images[19] = Image.createImage("/bin/shizi01.png");
				images[20] = Image.createImage("/bin/shizi02.png");
				images[22] = Image.createImage("/bin/black-star.png");
				images[23] = Image.createImage("/bin/red-star.png");
			} else if (stage == 2) {
				images[24] = Image.createImage("/bin/over.png");
			}
		} catch (Exception e) {
		}
	}

	/**
	 * Drops all references, so images from the previous stage can be reclaimed.
	 */
	private static final void clearImageSlots() {
		for (int i = 0; i < images.length; i++) {
			images[i] = null;
		}
	}

	/**
	 * Reads big-endian shorts: a sub-image count, then for each sub-image a length and that many
	 * values. Next come a group count and, for each group, state and frame, a length prefix
	 * followed by its entries. On any failure it prints a message and leaves the tables only as
	 * far as they were built.
	 */
	private static void loadUiData() {
		try {
			DataInputStream stream = new DataInputStream(
					GameUiManager.class.getResourceAsStream(uiDataPath));
			uiSubImages = new short[stream.readShort()][];
			for (int i = 0; i < uiSubImages.length; i++) {
				uiSubImages[i] = new short[stream.readShort()];
				for (int j = 0; j < uiSubImages[i].length; j++) {
					uiSubImages[i][j] = stream.readShort();
				}
			}
			frameTable = new short[stream.readShort()][][][];
			for (int i = 0; i < frameTable.length; i++) {
				frameTable[i] = new short[stream.readShort()][][];
				for (int j = 0; j < frameTable[i].length; j++) {
					frameTable[i][j] = new short[stream.readShort()][];
					for (int k = 0; k < frameTable[i][j].length; k++) {
						frameTable[i][j][k] = new short[stream.readShort()];
						for (int w = 0; w < frameTable[i][j][k].length; w++) {
							frameTable[i][j][k][w] = stream.readShort();
						}
					}
				}
			}
			stream.close();
		} catch (Exception e) {
			System.out.println("readDataInfo() Error");
		}
	}

	/**
	 * Keys are decimal strings of the packed id, so 524290 looks up "524290" (group 8, state 0,
	 * frame 2). An id with no placeholder parts gives null.
	 */
	private static int[][] findLayout(int key) {
		return (int[][]) layoutCache.get(String.valueOf(key));
	}

	// Collects the placement rectangles of sub-images with a negative first entry, per frame
	private static void buildLayoutCache() {
		// The first pass indexes placeholder sub-images by id; the second pass scans every frame's
		// triples for them.
		layoutCache = new Hashtable();
		Hashtable rootLayouts = new Hashtable();
		for (int i = 0; i < uiSubImages.length; i++) {
			if (uiSubImages[i][0] < 0) {
				rootLayouts.put(String.valueOf(i), uiSubImages[i]);
			}
		}
		// With no placeholders there are no layouts, and every findLayout call then returns null.
		if (rootLayouts.size() == 0) {
			return;
		}
		for (int i = 0; i < frameTable.length; i++) {
			for (int j = 0; j < frameTable[i].length; j++) {
				for (int k = 0; k < frameTable[i][j].length; k++) {
					Vector vector = new Vector();
					int count;
					int steps = (count = frameTable[i][j][k].length / 3) == 0 ? 1 : count;
					for (int step = 0; step < steps; step++) {
						String key = String.valueOf(
								frameTable[i][j][k][step * 3]);
						if (rootLayouts.containsKey(key)) {
							short id = ((short[]) rootLayouts.get(key))[0];
							short w = ((short[]) rootLayouts.get(key))[4];
							short h = ((short[]) rootLayouts.get(key))[5];
							short ox = frameTable[i][j][k][step * 3 + 1];
							short oy = frameTable[i][j][k][step * 3 + 2];
							// The stored rectangle is {placeholder [0], left, top, width, height},
							// centred on the screen centre plus the frame offset. A 100x40
							// placeholder at offset (0, -50) becomes {id, 70, 90, 100, 40}.
							vector.addElement(new int[] { id, ox - (w >> 1) + 120, oy - (h >> 1) + 160, w, h });
						}
					}
					// Layouts keep the order of the placeholders within the frame, so callers
					// index them by position, as in layout[3].
					if (vector.size() != 0) {
						int[][] layout = new int[vector.size()][5];
						int first = 0;
						int index = 0;
						while (index < layout.length) {
							layout[index] = (int[]) vector.elementAt(first);
							index++;
							first++;
						}
						// The key packs group, state and frame into one byte each, matching the
						// ids that drawUiFrame decodes.
						layoutCache.put(String.valueOf(i << 16 | j << 8 | k), layout);
					}
				}
			}
		}
	}

	/**
	 * Decodes frameId into group, state and frame bytes, then draws each sub-image of that frame
	 * centred at the rectangle's centre plus its (dx, dy). On the full screen, a 20x10 part at
	 * offset (0, 0) gets its top-left corner at (110, 155). Small ids such as 6 mean group 0,
	 * state 0, frame 6. Skipping placeholders lets one frame carry both artwork and layout
	 * rectangles.
	 */
	public static final void drawUiFrame(Graphics graphics, int frameId, int[] rect) {
		int group = frameId >> 16 & 255;
		int state = frameId >> 8 & 255;
		int frame = frameId >> 0 & 255;
		int originX = rect[1] + (rect[3] >> 1);
		int originY = rect[2] + (rect[4] >> 1);
		int length = (frameTable[group][state][frame]).length;
		short[] parts = frameTable[group][state][frame];
		int partIndex = 0;
		while (partIndex < length) {
			short subImage = parts[partIndex++];
			if (uiSubImages[subImage][0] < 0) {
				// Skips this placeholder's dx and dy so the index stays on a triple boundary.
				partIndex++;
				partIndex++;
				continue;
			}
			short transform;
			// The sixth entry is optional; sub-images with only five entries draw with transform 0.
			if (uiSubImages[subImage].length > 5) {
				transform = uiSubImages[subImage][5];
			} else {
				transform = 0;
			}
			short dx = parts[partIndex++];
			short dy = parts[partIndex++];
			// A missing image is only logged; the draw call still runs with it.
			if (images[uiSubImages[subImage][0]] == null) {
				System.out.println("UI image=null! subImgID=" + subImage);
				System.out.println("\tid=" + group + "  state=" + state + "  frameID=" + frame);
			}
			GameWorld.drawImageRegion(graphics, images[uiSubImages[subImage][0]],
					uiSubImages[subImage][1], uiSubImages[subImage][2], uiSubImages[subImage][3],
					uiSubImages[subImage][4],
					originX + dx - (uiSubImages[subImage][3] >> 1),
					originY + dy - (uiSubImages[subImage][4] >> 1), 20, transform);
		}
	}

	/**
	 * Picks the frame from the shared frameCursor and advances it. Looping wraps with the modulus;
	 * otherwise the cursor is pre-incremented and held on the last frame. With 5 frames and
	 * frameCursor at 0, successive calls show frames 1, 2, 3, 4, 4 while frameCursor keeps rising.
	 */
	private static void drawAnimatedFrame(Graphics graphics, int frameId, int[] rect, boolean loop) {
		int group = frameId >> 16 & 255;
		int state = frameId >> 8 & 255;
		int frame;
		if (loop) {
			frame = frameCursor++ % frameTable[group][state].length;
		} else {
			frame = ++frameCursor < frameTable[group][state].length ? frameCursor
					: frameTable[group][state].length - 1;
		}
		int originX = rect[1] + (rect[3] >> 1);
		int originY = rect[2] + (rect[4] >> 1);
		int length = (frameTable[group][state][frame]).length;
		int index = 0;
		while (index < length) {
			short subImage = frameTable[group][state][frame][index++];
			short transform;
			if (uiSubImages[subImage].length > 5) {
				transform = uiSubImages[subImage][5];
			} else {
				transform = 0;
			}
			short dx = frameTable[group][state][frame][index++];
			short dy = frameTable[group][state][frame][index++];
			GameWorld.drawImageRegion(graphics, images[uiSubImages[subImage][0]],
					uiSubImages[subImage][1], uiSubImages[subImage][2], uiSubImages[subImage][3],
					uiSubImages[subImage][4],
					originX + dx - (uiSubImages[subImage][3] >> 1),
					originY + dy - (uiSubImages[subImage][4] >> 1), 20, transform);
		}
	}

	/**
	 * Draws a frame laid out against the whole screen.
	 */
	private static void drawPanel(Graphics graphics, int frameId) {
		drawUiFrame(graphics, frameId, screenRect);
	}

	/**
	 * Returns the point inside rect that a MIDP anchor refers to. LEFT, HCENTER or RIGHT picks the
	 * left edge, middle or right edge; TOP, VCENTER or BOTTOM picks the top, middle or bottom. For
	 * {0, 10, 20, 100, 40} with anchor 17 the point is (60, 20). Case 65 (BASELINE with HCENTER)
	 * uses the vertical middle plus FontHolder.baselineOffset. Any other value returns (0, 0).
	 */
	private static int[] computeAnchor(int[] rect, int align) {
		int[] anchor = new int[2];
		switch (align) {
		case 6:
			anchor[0] = rect[1];
			anchor[1] = rect[2] + (rect[4] >> 1);
			break;
		case 10:
			anchor[0] = rect[1] + rect[3];
			anchor[1] = rect[2] + (rect[4] >> 1);
			break;
		case 3:
			anchor[0] = rect[1] + (rect[3] >> 1);
			anchor[1] = rect[2] + (rect[4] >> 1);
			break;
		case 20:
			anchor[0] = rect[1];
			anchor[1] = rect[2];
			break;
		case 24:
			anchor[0] = rect[1] + rect[3];
			anchor[1] = rect[2];
			break;
		case 17:
			anchor[0] = rect[1] + (rect[3] >> 1);
			anchor[1] = rect[2];
			break;
		case 36:
			anchor[0] = rect[1];
			anchor[1] = rect[2] + rect[4];
			break;
		case 40:
			anchor[0] = rect[1] + rect[3];
			anchor[1] = rect[2] + rect[4];
			break;
		case 33:
			anchor[0] = rect[1] + (rect[3] >> 1);
			anchor[1] = rect[2] + rect[4];
			break;
		case 65:
			anchor[0] = rect[1] + (rect[3] >> 1);
			anchor[1] = rect[2] + (rect[4] >> 1) + FontHolder.baselineOffset;
			break;
		}
		return anchor;
	}

	/**
	 * Null text draws nothing; otherwise the text is placed at the anchor point of rect, using the
	 * same anchor flags.
	 */
	public static final void drawAnchoredText(Graphics graphics, String text, int[] rect, int align) {
		if (text == null) {
			return;
		}
		int[] anchor = computeAnchor(rect, align);
		graphics.drawString(text, anchor[0], anchor[1], align);
	}

	/**
	 * The text is drawn four times, one pixel off, in outlineColor to form the outline, then once
	 * in fillColor on top, so fillColor is the fill colour of the glyphs.
	 */
	public static final void drawOutlinedText(Graphics graphics, String text, int[] rect, int outlineColor, int fillColor, int align) {
		// The current colour is left at fillColor afterwards, and later plain drawString calls
		// inherit it.
		int[] anchor = computeAnchor(rect, align);
		graphics.setColor(outlineColor);
		graphics.drawString(text, anchor[0] - 1, anchor[1], align);
		graphics.drawString(text, anchor[0] + 1, anchor[1], align);
		graphics.drawString(text, anchor[0], anchor[1] - 1, align);
		graphics.drawString(text, anchor[0], anchor[1] + 1, align);
		graphics.setColor(fillColor);
		graphics.drawString(text, anchor[0], anchor[1], align);
	}

	// Wraps text at '&' or at the rectangle width; returns the y after the last line
	public static final int drawWrappedText(Graphics graphics, String text, int lineOffset, int[] rect, int align, int outline) {
		String line = null;
		int lineWidth = 0;
		int lineX = rect[1];
		int lineY = rect[2];
		int maxWidth = rect[3];
		int lastY = 0;
		int lineStart = 0;
		// A '&' ends a line without printing itself, so "&&" leaves a blank line. When a character
		// pushes the width past rect[3], the line ends before that character. The last character
		// flushes whatever is left.
		for (int ch = 0; ch < text.length(); ch++) {
			lineWidth += graphics.getFont().charWidth(text.charAt(ch));
			if (text.charAt(ch) == '&') {
				line = text.substring(lineStart, ch - 1 + 1);
				lineStart = ch + 1;
				lineWidth = 0;
			} else if (lineWidth > maxWidth) {
				line = text.substring(lineStart, ch - 1 + 1);
				// Stepping back makes the loop measure this character again as the first character
				// of the next line.
				ch--;
				lineWidth = 0;
				lineStart = ch + 1;
			} else if (ch == text.length() - 1) {
				line = text.substring(lineStart, ch + 1);
				lineWidth = 0;
			}
			if (line != null) {
				graphics.setClip(rect[1], rect[2], rect[3], rect[4]);
				// Only anchors 20 (TOP|LEFT) and 17 (TOP|HCENTER) draw; any other value still
				// advances lineY and returns a height. With outline set, the fill colour is fixed
				// per anchor.
				switch (align) {
				case 20:
					if (outline == 0) {
						graphics.drawString(line, lineX, lineY + lineOffset, align);
					} else {
						drawOutlinedText(graphics, line, new int[] { 0, lineX, lineY + lineOffset, 0, 0 },
								0, 14337705, align);
					}
					break;
				case 17:
					lineX = rect[1] + rect[3] / 2;
					if (outline == 0) {
						graphics.drawString(line, lineX, lineY + lineOffset, align);
					} else {
						drawOutlinedText(graphics, line, new int[] { 0, lineX, lineY + lineOffset, 0, 0 },
								0, 16777215, align);
					}
					break;
				}
				// Lines are fontHeight + 2 apart. The returned y excludes lineOffset, so with the
				// box at y 210 and three lines of font height 16 it returns 264, whatever the
				// scroll.
				lastY = lineY += FontHolder.fontHeight + 2;
				line = null;
				// Restores the full 240x320 clip for later drawing.
				graphics.setClip(0, 0, 240, 320);
			}
		}
		// Returns 0 for empty text.
		return lastY;
	}

	/**
	 * Wraps the same way as drawWrappedText but draws every line in the current colour. Each line
	 * is placed by computeAnchor inside a box of full width and one line height, so any MIDP
	 * anchor works; 65 centres each line horizontally on its baseline.
	 */
	public static final int drawHelpText(Graphics graphics, String text, int lineOffset, int[] rect, int align) {
		String line = null;
		int lineWidth = 0;
		int lineX = rect[1];
		int lineY = rect[2];
		int maxWidth = rect[3];
		int lineStart = 0;
		int lastY = 0;
		for (int ch = 0; ch < text.length(); ch++) {
			lineWidth += graphics.getFont().charWidth(text.charAt(ch));
			if (text.charAt(ch) == '&') {
				line = text.substring(lineStart, ch - 1 + 1);
				lineStart = ch + 1;
				lineWidth = 0;
			} else if (lineWidth > maxWidth) {
				line = text.substring(lineStart, ch - 1 + 1);
				ch--;
				lineWidth = 0;
				lineStart = ch + 1;
			} else if (ch == text.length() - 1) {
				line = text.substring(lineStart, ch + 1);
				lineWidth = 0;
			}
			if (line != null) {
				graphics.setClip(rect[1], rect[2], rect[3], rect[4]);
				int[] lineBox = { -1, lineX, lineY, rect[3], FontHolder.fontHeight + 2 };
				int[] anchor = computeAnchor(lineBox, align);
				graphics.drawString(line, anchor[0], anchor[1] + lineOffset, align);
				lastY = lineY += FontHolder.fontHeight + 2;
				line = null;
				graphics.setClip(0, 0, 240, 320);
			}
		}
		return lastY;
	}

	/**
	 * Key 327680 gives -1 and takes priority, key 131072 gives -2, and anything else gives 0. The
	 * help and about screens react only to -2.
	 */
	private static int pollKeyAction() {
		if (Input.isKeyPressed(327680)) {
			return -1;
		}
		if (Input.isKeyPressed(131072)) {
			return -2;
		}
		return 0;
	}

	// Converts frame ticks (70 ms each) to an mm:ss string
	public static final void drawTimer(Graphics graphics, Image image, int frames, int[] rect, boolean compact) {
		int scaled;
		int totalSeconds;
		// Ticks become milliseconds at 70 each, and seconds round up. 15 ticks are 1050 ms and
		// show as 00:02; 1000 ticks are 70 s and show as 01:10. Minutes are not capped at 59.
		int minutes = (totalSeconds = (scaled = frames * 70) / 1000 + (scaled % 1000 > 0 ? 1 : 0)) / 60;
		String minuteText = "" + minutes;
		if (minutes < 10) {
			minuteText = "0" + minutes;
		}
		int seconds = totalSeconds % 60;
		String secondText = "" + seconds;
		if (seconds < 10) {
			secondText = "0" + seconds;
		}
		if (compact) {
			// The leading space reserves an empty cell to the left of the digits.
			drawDigitString(graphics, image, " " + minuteText + ":" + secondText, rect, 4, 0);
		} else {
			drawOutlinedText(graphics, " " + minuteText + ":" + secondText, rect, 0, 4258048, 17);
		}
	}

	// Draws digits and ':' from an 11-cell strip image, right-aligned
	public static final void drawDigitString(Graphics graphics, Image image, String text, int[] rect, int align, int spacing) {
		// The strip holds digits 0 to 9 in cells 0 to 9 and ':' in cell 10.
		int digitWidth = image.getWidth() / 11;
		int height = image.getHeight();
		int startX = 0;
		int startY = 0;
		// Every shown anchor puts the right end at rect's right edge, plus 5 for anchor 5. Anchors
		// 0 and 4 align the top with rect, anchor 1 aligns the bottom, and anchors 2 and 5 sit 5
		// pixels down.
		switch (align) {
		case 2:
			startX = rect[1] + rect[3];
			startY = rect[2] + 5;
			break;
		case 1:
			startX = rect[1] + rect[3];
			startY = rect[2] + rect[4] - height;
			break;
		case 5:
			startX = rect[1] + rect[3] + 5;
			startY = rect[2] + 5;
			break;
		case 4:
			startX = rect[1] + rect[3];
			startY = rect[2];
			break;
		case 0:
			startX = rect[1] + rect[3];
			startY = rect[2];
			break;
		}
		// Characters are placed from the right. With cells 8 wide, no spacing and a right edge at
		// 100, "12" puts '2' at x 92 and '1' at x 84. A space keeps its cell but draws nothing.
		for (int ch = text.length() - 1; ch >= 0; ch--) {
			int digit;
			switch ((text.charAt(ch))) {
			case ':':
				digit = 10;
				break;
			case ' ':
				continue;
			default:
				digit = (text.charAt(ch)) - 48;
				break;
			}
			int x = startX - (text.length() - ch) * (digitWidth + spacing);
			// Clipping to one cell and shifting the strip left by digit * width shows just that
			// digit.
			graphics.setClip(x, startY, digitWidth, height);
			graphics.drawImage(image, x - digit * digitWidth, startY, 20);
		}
		graphics.setClip(0, 0, 240, 320);
	}

	/**
	 * Handles input for the top screen, then counts the update for the count-up in paintStats.
	 */
	public static final void updateCurrentScreen() {
		onUpdateScreen(currentScreen);
		tickCounter++;
	}

	/**
	 * Visits the stack bottom-up. paintScreen draws a screen only when it is currentScreen, and
	 * pushScreen keeps each id on the stack at most once, so only the top screen appears.
	 */
	public static final void paintScreenStack(Graphics graphics) {
		for (int i = 0; i <= stackTop; i++)
			paintScreen(graphics, screenStack[i]);
	}

	// Pushes a screen, or unwinds the stack to it if it is already on the stack
	public static final void pushScreen(int screen) {
		// Both counters restart on every push, including a push that unwinds to a screen already
		// on the stack.
		textScroll = 0;
		tickCounter = 0;
		int found = 0;
		int index = 0;
		// With [0, 5] on the stack, pushing 0 cuts it to [0], sets previousScreen to -1 and runs
		// onEnterScreen(0) again, which restarts the main menu animation.
		while (index <= stackTop) {
			if (screenStack[index] != screen) {
				++index;
				continue;
			}
			found = 1;
			stackTop = index;
			currentScreen = screenStack[stackTop];
			if (stackTop > 0)
				previousScreen = screenStack[stackTop - 1];
			else
				previousScreen = -1;
			break;
		}
		if (found == 0) {
			previousScreen = currentScreen;
			currentScreen = screen;
			screenStack[++stackTop] = currentScreen;
		}
		// Runs both for a new push and for an unwind.
		onEnterScreen(currentScreen);
	}

	/**
	 * Drops the top screen and rebuilds current and previous from the stack, without calling
	 * onEnterScreen or resetting tickCounter. Popping the last screen leaves currentScreen at -1,
	 * so nothing is painted until the next push.
	 */
	public static final void popScreen() {
		stackTop--;
		if (stackTop >= 0) {
			currentScreen = screenStack[stackTop];
			if (stackTop > 0)
				previousScreen = screenStack[stackTop - 1];
			else {
				previousScreen = -1;
			}
		} else {
			currentScreen = -1;
			if (stackTop < -1)
				stackTop = -1;
		}
	}

	/**
	 * Screen 1 has nothing to paint and acts on its first update. When GameWorld.getSaveFlags()[0]
	 * is set it pushes the warning screen 2. Otherwise it resets the game with 10 ammo, pops
	 * itself and sets GameWorld state 15.
	 */
	private static void onNewGameKey() {
		if (GameWorld.getSaveFlags()[0]) {
			pushScreen(2);
			return;
		}
		Hero2.ammo = 10;
		GameWorld.resetGame();
		GameWorld.missionStep = 0;
		popScreen();
		GameWorld.setState((byte) 15);
	}

	/**
	 * Key 327680 deletes the RMS_GAME record and starts over. Key 131072 pushes 0, which unwinds
	 * [0, 1, 2] back to [0].
	 */
	private static void handleNewGameConfirmKey() {
		if (Input.isKeyPressed(327680)) {
			GameWorld.deleteRecord("RMS_GAME");
			Hero2.ammo = 10;
			GameWorld.resetGame();
			resetChapterCursor();
			popScreen();
			GameWorld.setState((byte) 15);
		} else if (Input.isKeyPressed(131072)) {
			pushScreen(0);
		}
	}

	/**
	 * Dialog layout 0x080002: [0] panel, [1] title, [2] message box, [3] and [4] the two buttons.
	 */
	private static void paintNewGameConfirm(Graphics graphics) {
		int[][] layout = findLayout(524290);
		drawUiFrame(graphics, 10, layout[0]);
		drawUiFrame(graphics, 6, layout[3]);
		drawUiFrame(graphics, 7, layout[4]);
		drawOutlinedText(graphics, buttonLabels[0], layout[3], 0, 16777215, 17);
		drawOutlinedText(graphics, buttonLabels[2], layout[4], 0, 16777215, 17);
		drawOutlinedText(graphics, warningTexts[0], layout[1], 0, 16777215, 17);
		graphics.setColor(16777215);
		// The message wraps inside layout[2], in white and left-aligned.
		drawWrappedText(graphics, warningTexts[1], 0, layout[2], 20, 0);
	}

	/**
	 * Screen 3 acts on its first update. When GameWorld.getSaveFlags()[0] is set, it loads
	 * RMS_GAME and replaces itself with chapter select, leaving [0, 14]. Otherwise it pushes
	 * notice screen 4 on top of itself.
	 */
	public static final void startFromSave() {
		if (GameWorld.getSaveFlags()[0]) {
			GameWorld.loadRecord("RMS_GAME", 1);
			resetChapterCursor();
			popScreen();
			pushScreen(14);
		} else {
			pushScreen(4);
		}
	}

	/**
	 * Either key pushes 0, which unwinds [0, 3, 4] to the main menu.
	 */
	private static void handleNoSaveNoticeKey() {
		if (Input.isKeyPressed(327680) || Input.isKeyPressed(131072)) {
			pushScreen(0);
		}
	}

	/**
	 * Same dialog layout as paintNewGameConfirm, with a single centred line in place of wrapped
	 * text.
	 */
	private static void paintNoSaveNotice(Graphics graphics) {
		int[][] layout = findLayout(524290);
		drawUiFrame(graphics, 10, layout[0]);
		drawUiFrame(graphics, 6, layout[3]);
		drawUiFrame(graphics, 7, layout[4]);
		drawOutlinedText(graphics, buttonLabels[0], layout[3], 0, 16777215, 17);
		drawOutlinedText(graphics, buttonLabels[1], layout[4], 0, 16777215, 17);
		drawOutlinedText(graphics, warningTexts[0], layout[1], 0, 16777215, 17);
		graphics.setColor(16777215);
		drawAnchoredText(graphics, warningTexts[2], layout[2], 17);
	}

	/**
	 * Confirm pops the dialog before calling GameWorld.exitApp; cancel unwinds to the main menu.
	 */
	private static void handleExitConfirmKey() {
		if (Input.isKeyPressed(327680)) {
			popScreen();
			GameWorld.exitApp();
		} else if (Input.isKeyPressed(131072)) {
			pushScreen(0);
		}
	}

	/**
	 * Same dialog layout as the other confirmations, with the exit title and a single centred
	 * question.
	 */
	private static void paintExitConfirm(Graphics graphics) {
		int[][] layout = findLayout(524290);
		drawUiFrame(graphics, 10, layout[0]);
		drawUiFrame(graphics, 6, layout[3]);
		drawUiFrame(graphics, 7, layout[4]);
		drawOutlinedText(graphics, buttonLabels[0], layout[3], 0, 16777215, 17);
		drawOutlinedText(graphics, buttonLabels[2], layout[4], 0, 16777215, 17);
		drawOutlinedText(graphics, exitTexts[0], layout[1], 0, 16777215, 17);
		graphics.setColor(16777215);
		drawAnchoredText(graphics, exitTexts[1], layout[2], 17);
	}

	private static final void resetFrameCounter() {
		frameCursor = 0;
	}

	/**
	 * Either confirm key opens the entry under the cursor. About (entry 4) first pops the main
	 * menu, leaving the stack as [7]; handleAboutKey later pops that and pushes 0 again.
	 */
	private static final void handleMainMenuKey() {
		int selected = advanceCursor(mainMenuCursor);
		if (Input.isKeyPressed(262144) || Input.isKeyPressed(327680)) {
			switch (selected) {
			case 0:
				pushScreen(1);
				break;
			case 1:
				pushScreen(3);
				break;
			case 2:
				pushScreen(5);
				break;
			case 3:
				pushScreen(6);
				break;
			case 4:
				popScreen();
				pushScreen(7);
				break;
			case 5:
				pushScreen(8);
				break;
			}
		}
	}

	/**
	 * Plays group 0's state 1 animation until frameCursor passes its last frame. Then it draws the
	 * six buttons from layout 0x010000, with rectangles at [0] to [5] and labels at [6] to [11],
	 * and redraws the selected button with frame 3 and a white outline.
	 */
	private static final void paintMainMenu(Graphics graphics) {
		GameWorld.paintBackground(graphics, 0);
		int[][] layout = findLayout(65536);
		drawPanel(graphics, 0);
		// drawAnimatedFrame advances frameCursor, so the buttons appear on the paint after the
		// last frame is shown.
		if (frameCursor <= frameTable[0][1].length - 1) {
			drawAnimatedFrame(graphics, 256, screenRect, false);
		} else {
			for (int i = 0; i < 6; i++) {
				drawUiFrame(graphics, 2, layout[i]);
				drawOutlinedText(graphics, mainMenuItems[i], layout[6 + i], 16642676, 0, 17);
			}
			drawUiFrame(graphics, 3, layout[mainMenuCursor[0]]);
			drawOutlinedText(graphics, mainMenuItems[mainMenuCursor[0]],
					layout[6 + mainMenuCursor[0]], 16777215, 0, 17);
		}
	}

	public static final int getLevelStars(int level) {
		return levelStars[level];
	}

	/**
	 * A level is open when it is the first level, when it is already completed, or when the level
	 * before it is completed. With levelStars starting {2, -1, -1}, levels 0 and 1 are open and
	 * level 2 is locked.
	 */
	public static final boolean isLevelUnlocked(int level) {
		if (level == levelIds[0]) {
			return true;
		}
		int stars;
		if ((stars = getLevelStars(level)) > -1) {
			return true;
		}
		if (getLevelStars(level - 1) > -1 && stars == -1) {
			return true;
		}
		return false;
	}

	/**
	 * Allocates a fresh array, so the cursor returns to chapter 0 with count 8 in mode 0.
	 */
	public static final void resetChapterCursor() {
		chapterCursor = new byte[3];
		initMenuCursor(chapterCursor, chapterTitles.length, 0);
	}

	/**
	 * Entering chapter select restarts the story scroll and the chapter animation.
	 */
	private static final void prepareChapterSelect() {
		GameWorld.resetStoryScroll();
		frameCursor = 0;
	}

	/**
	 * Moves the cursor to the chapter after GameWorld.currentLevel. saveScore calls this only when
	 * that level is not the last one, so level 3 leads to chapter 4.
	 */
	public static final void advanceChapter() {
		if (GameWorld.currentLevel < levelCount) {
			chapterCursor[0] = (byte) (GameWorld.currentLevel + 1);
		}
	}

	private static final void handleChapterKey() {
		// A changed chapter restarts the story scroll and the animation, so the new picture
		// appears only once frameCursor reaches the end again.
		byte previous = chapterCursor[0];
		advanceCursor(chapterCursor);
		selectedChapter = chapterCursor[0];
		if (previous != selectedChapter) {
			GameWorld.resetStoryScroll();
			frameCursor = 0;
		}
		if (Input.isKeyPressed(327680)) {
			// Locked chapters ignore confirm. selectedChapter is clamped to levelCount - 1 before
			// startLevel is called.
			if (isLevelUnlocked(selectedChapter)) {
				GameWorld.missionStep = 0;
				popScreen();
				if (selectedChapter >= levelCount)
					selectedChapter = levelCount - 1;
				GameWorld.startLevel(selectedChapter);
			}
		} else if (Input.isKeyPressed(131072)) {
			// Back pops chapter select and pushes 0, which finds the main menu below and unwinds
			// to it.
			popScreen();
			pushScreen(0);
		}
	}

	/**
	 * Layout 0x040000: [3] title, [5] lock shade, [6] picture, [10] story box, [16] and [17]
	 * buttons. The picture appears once the state 3 animation is on its last frame, and locked
	 * chapters get a translucent shade over it.
	 */
	private static final void paintChapterSelect(Graphics graphics) {
		int[][] layout = findLayout(0x040000);
		drawAnimatedFrame(graphics, 768, screenRect, false);
		if (frameCursor >= frameTable[0][3].length - 1) {
			drawUiFrame(graphics, frameCodes[chapterCursor[0]], layout[6]);
			if (!isLevelUnlocked(chapterCursor[0])) {
				MathUtil.fillTranslucentRect(graphics, layout[5][1], layout[5][2],
						layout[5][3], layout[5][4], -1157627904);
			}
		}
		drawOutlinedText(graphics, chapterTitles[chapterCursor[0]], layout[3], 0, 16777215, 17);
		drawUiFrame(graphics, 6, layout[16]);
		drawUiFrame(graphics, 6, layout[17]);
		drawOutlinedText(graphics, buttonLabels[0], layout[16], 0, 16777215, 17);
		drawOutlinedText(graphics, buttonLabels[1], layout[17], 0, 16777215, 17);
		GameWorld.drawTextBox(graphics, chapterStories[selectedChapter], layout[10][1],
				layout[10][2], layout[10][3], 0, 6509618, 16245678);
		graphics.drawString("<-", 45, 30, 0);
		graphics.drawString("->", 180, 30, 0);
	}

	/**
	 * Splits the value into six decimal digits, least significant first: 42 counting toward 100
	 * sets direction 1 and slots {2, 4, 0, 0, 0, 0}. An equal value and target set direction 0 and
	 * leave the slots unchanged. Only the lowest six digits are kept.
	 */
	public static final void setCounterDisplay(int value, int target) {
		if (countDirection != 0) {
			value = lastValue;
		}
		countDirection = (byte) (value < target ? 1 : (value > target ? -1 : 0));
		if (countDirection == 0) {
			return;
		}
		String text = String.valueOf(value);
		for (int i = 0; i < 6; i++) {
			if (i < text.length()) {
				setDigitValue(digitSlots[i],
						Integer.parseInt(
								"" + text.charAt(text.length() - 1 - i)));
			} else {
				setDigitValue(digitSlots[i], 0);
			}
		}
	}

	public static final void setDigitValue(int[] slot, int value) {
		slot[0] = value;
	}

	/**
	 * Loads the current settings into the cursors, starting on row 1. From the game menu
	 * (previousScreen 10) the row count is 2, which keeps the difficulty row out of reach and
	 * unpainted.
	 */
	private static final void prepareSettings() {
		settingsCursor[0] = 1;
		musicCursor[0] = GameWorld.musicOn ? (byte) 0 : (byte) 1;
		vibrateCursor[0] = GameWorld.vibrationOn
				? (byte) 0
				: (byte) 1;
		difficultyCursor[0] = (byte) GameWorld.difficulty;
		if (previousScreen == 10) {
			settingsCursor[1] = 2;
		} else {
			settingsCursor[1] = 3;
		}
	}

	/**
	 * The row cursor is mode 1 and the option cursors are mode 0, so rows and options use
	 * different keys and both can move in one update.
	 */
	private static final void handleSettingsKey() {
		advanceCursor(settingsCursor);
		// Landing on row 0 steps once more in the same direction. With 3 rows, back from 1 gives 0
		// and then 2, and forward from 2 gives 0 and then 1. With 2 rows the cursor stays on 1.
		if (settingsCursor[0] == 0) {
			advanceCursor(settingsCursor);
		}
		switch (settingsCursor[0]) {
		case 0:
			advanceCursor(musicCursor);
			break;
		case 1:
			advanceCursor(vibrateCursor);
			break;
		case 2:
			advanceCursor(difficultyCursor);
			break;
		}
		// Confirm vibrates for 1000 ms when vibration is chosen on, copies all three cursors into
		// GameWorld and saves RMS_CONFIG. Back leaves GameWorld unchanged. Both return to the
		// screen below with a pop and a push, which reruns that screen's onEnterScreen.
		if (Input.isKeyPressed(327680)) {
			switch (vibrateCursor[0]) {
			case 0:
				Display.getDisplay(CMIDlet.instance).vibrate(1000);
				GameWorld.vibrationOn = true;
				break;
			case 1:
				GameWorld.vibrationOn = false;
				break;
			}
			GameWorld.musicOn = musicCursor[0] == 0;
			GameWorld.vibrationOn = vibrateCursor[0] == 0;
			GameWorld.difficulty = difficultyCursor[0];
			GameWorld.saveRecord("RMS_CONFIG", 1);
			if (previousScreen == 0) {
				popScreen();
				pushScreen(0);
			} else {
				popScreen();
				pushScreen(10);
			}
		} else if (Input.isKeyPressed(131072)) {
			if (previousScreen == 0) {
				popScreen();
				pushScreen(0);
			} else {
				popScreen();
				pushScreen(10);
			}
		}
	}

	/**
	 * Layout 0x030000: row labels at [1 + row * 4], on and off options at [6] and [8], difficulty
	 * options at [11] to [13], buttons at [15] and [16], and the title at [24]. Highlighted
	 * entries switch to the other colour pair.
	 */
	private static final void paintSettings(Graphics graphics) {
		drawPanel(graphics, 4);
		int[][] layout = findLayout(196608);
		for (int i = 1; i < settingsCursor[1]; i++) {
			if (i == settingsCursor[0]) {
				drawOutlinedText(graphics, soundMenuItems[i], layout[1 + i * 4], 16245678, 6509618, 65);
			} else {
				drawOutlinedText(graphics, soundMenuItems[i], layout[1 + i * 4], 0, 14337705, 65);
			}
		}
		for (int i = 0; i < switchLabels.length; i++) {
			drawOutlinedText(graphics, onOffLabels[i], layout[6 + i * 2], 0, 14337705, 17);
		}
		drawOutlinedText(graphics, onOffLabels[vibrateCursor[0]], layout[6 + vibrateCursor[0] * 2],
				16245678, 6509618, 17);
		if (previousScreen == 0) {
			for (int i = 0; i < difficultyLabels.length; i++) {
				drawOutlinedText(graphics, difficultyLabels[i], layout[11 + i], 0, 14337705, 17);
			}
			drawOutlinedText(graphics, difficultyLabels[difficultyCursor[0]],
					layout[11 + difficultyCursor[0]], 16245678, 6509618, 17);
		}
		drawUiFrame(graphics, 6, layout[15]);
		drawUiFrame(graphics, 6, layout[16]);
		drawOutlinedText(graphics, buttonLabels[0], layout[15], 0, 16777215, 17);
		drawOutlinedText(graphics, buttonLabels[1], layout[16], 0, 16777215, 17);
		drawOutlinedText(graphics, "设置", layout[24], 0, 16777215, 17);
		if (showSettingsPanel) {
			int[][] dialogLayout = findLayout(524290);
			drawPanel(graphics, 10);
			drawUiFrame(graphics, 6, dialogLayout[3]);
			drawUiFrame(graphics, 7, dialogLayout[4]);
			drawOutlinedText(graphics, buttonLabels[0], dialogLayout[3], 0, 16777215, 17);
			drawOutlinedText(graphics, buttonLabels[1], dialogLayout[4], 0, 16777215, 17);
			drawOutlinedText(graphics, "设置", dialogLayout[1], 0, 16777215, 17);
			graphics.setColor(16777215);
			// The hint row follows the selected settings row, and the column follows that row's
			// option cursor.
			switch (settingsCursor[0]) {
			case 1:
				drawAnchoredText(graphics,
						settingHints[settingsCursor[0]][vibrateCursor[0]],
						dialogLayout[2], 17);
				break;
			case 0:
				drawAnchoredText(graphics,
						settingHints[settingsCursor[0]][musicCursor[0]],
						dialogLayout[2], 17);
				break;
			case 2:
				drawAnchoredText(graphics,
						settingHints[settingsCursor[0]][difficultyCursor[0]],
						dialogLayout[2], 17);
				break;
			}
		}
	}

	/**
	 * Back from help returns to the main menu when help was opened from it, and otherwise to the
	 * game menu.
	 */
	private static final void handleBackKey() {
		switch (pollKeyAction()) {
		case -2:
			if (previousScreen == 0) {
				popScreen();
				pushScreen(0);
			} else {
				popScreen();
				pushScreen(10);
			}
			break;
		}
	}

	/**
	 * Layout 0x020000: [1] title, [5] back button. The help text moves up 3 pixels on each paint
	 * inside helpRect.
	 */
	private static final void paintHelp(Graphics graphics) {
		drawPanel(graphics, 4);
		int[][] layout = findLayout(0x020000);
		drawOutlinedText(graphics, helpTexts[0], layout[1], 0, 16777215, 17);
		drawUiFrame(graphics, 6, layout[5]);
		drawOutlinedText(graphics, buttonLabels[1], layout[5], 0, 16777215, 17);
		graphics.setColor(4258048);
		int textEnd;
		// Scrolls the help text upward and restarts it once it has left the view
		if ((textEnd = drawWrappedText(graphics, helpTexts[1], helpScrollOffset -= 3, helpRect, 20, 1)) < -helpScrollOffset + helpSpaceBelow) {
			// helpSpaceBelow is 89. The text bottom on screen is textEnd + helpScrollOffset; once
			// it rises above y 89, above the rectangle top at 112, the offset restarts at 178 and
			// puts the first line at 112 + 178 = 290.
			helpScrollOffset = helpSpaceBelow << 1;
		}
		graphics.setClip(0, 0, 240, 320);
	}

	/**
	 * Back pops about and pushes 0. When about was opened from the main menu the stack was [7], so
	 * this rebuilds it as [0].
	 */
	private static final void handleAboutKey() {
		switch (pollKeyAction()) {
		case -2:
			popScreen();
			pushScreen(0);
			break;
		}
	}

	/**
	 * The text starts 50 pixels below the top of aboutRect, and drawHelpText centres each line.
	 */
	private static final void paintAbout(Graphics graphics) {
		drawPanel(graphics, 4);
		int[][] layout = findLayout(0x020000);
		drawOutlinedText(graphics, aboutTexts[0], layout[1], 0, 16777215, 17);
		drawUiFrame(graphics, 6, layout[5]);
		drawOutlinedText(graphics, buttonLabels[1], layout[5], 0, 16777215, 17);
		graphics.setColor(15465652);
		drawHelpText(graphics, aboutTexts[1], 50, aboutRect, 65);
	}

	/**
	 * Continue and back both pop the menu, reload the gameplay images and set GameWorld state 4.
	 * Main menu pops, calls GameWorld.returnToMenu and loads the menu images before pushing 0.
	 * Settings and help are pushed on top, so their previousScreen is 10 and they return here.
	 */
	private static final void handleGameMenuKey() {
		advanceCursor(gameMenuCursor);
		if (Input.isKeyPressed(327680)) {
			switch (gameMenuCursor[0]) {
			case 0:
				popScreen();
				loadStageImages(1);
				GameWorld.setState((byte) 4);
				break;
			case 1:
				popScreen();
				GameWorld.returnToMenu();
				loadStageImages(0);
				pushScreen(0);
				break;
			case 2:
				pushScreen(5);
				break;
			case 3:
				pushScreen(6);
				break;
			}
		} else if (Input.isKeyPressed(131072)) {
			popScreen();
			loadStageImages(1);
			GameWorld.setState((byte) 4);
		}
	}

	/**
	 * Layout 0x0A0000: items at [4] to [7], title at [9], buttons at [10] and [11]. The selected
	 * item is drawn again in the highlight colours.
	 */
	private static final void paintGameMenu(Graphics graphics) {
		int[][] layout = findLayout(0x0A0000);
		drawPanel(graphics, 4);
		for (int i = 0; i < 4; i++) {
			graphics.setColor(16777215);
			drawOutlinedText(graphics, gameMenuItems[i], layout[4 + i], 0, 14337705, 17);
		}
		drawOutlinedText(graphics, gameMenuItems[gameMenuCursor[0]], layout[4 + gameMenuCursor[0]],
				16245678, 6509618, 17);
		drawOutlinedText(graphics, buttonLabels[0], layout[10], 0, 16777215, 17);
		drawOutlinedText(graphics, buttonLabels[1], layout[11], 0, 16777215, 17);
		drawOutlinedText(graphics, "暂停", layout[9], 0, 16777215, 17);
	}

	/**
	 * Runs on entering screen 11 and restarts the count-up.
	 */
	private static final void loadStarRating() {
		starCount = GameWorld.computeStars(GameWorld.getScore());
		scorePending = true;
	}

	// The first key press finishes the count-up, the second one saves and leaves
	private static final void saveScore() {
		if (Input.isAnyKeyPressed()) {
			if (scorePending) {
				scorePending = false;
				return;
			}
			if (!scorePending) {
				// Only a better result replaces the stored stars.
				if (levelStars[GameWorld.currentLevel] < starCount) {
					levelStars[GameWorld.currentLevel] = (byte) starCount;
				}
				pendingRecords.removeAllElements();
				GameWorld.saveRecord("RMS_GAME", 1);
				scorePending = true;
				// The last chapter leads to ending screen 13; any other chapter leads to chapter
				// select, on the next chapter.
				if (GameWorld.currentLevel == levelCount - 1) {
					popScreen();
					pushScreen(13);
				} else {
					popScreen();
					advanceChapter();
					pushScreen(14);
				}
			}
		}
	}

	/**
	 * Integer percent of player stat 0 over stat 1, the same ratio the HUD health bar uses: 37 of
	 * 50 gives 74.
	 */
	private static final int computeProgressPercent() {
		return GameWorld.player.stats[0] * 100
				/ GameWorld.player.stats[1];
	}

	/**
	 * Layout 0x070000: title [0], labels [2] to [8], time [10], values [11] to [15], stars [16],
	 * prompt [17]. While scorePending is true, each value shows the smaller of tickCounter and its
	 * real value, so every value climbs by one per update and stops at its total. tickCounter is
	 * read once, so all values in one paint use the same count.
	 */
	private static final void paintStats(Graphics graphics) {
		int tickSnapshot = tickCounter;
		int[][] layout = findLayout(0x070000);
		drawPanel(graphics, 4);
		drawOutlinedText(graphics, rankingLabels[0], layout[0], 0, 4258048, 17);
		for (int i = 0; i < statLabels.length; i++) {
			drawOutlinedText(graphics, statLabels[i], layout[2 + i], 0, 4258048, 17);
		}
		drawTimer(graphics, images[20], GameWorld.elapsedTicks, layout[10], false);
		if (scorePending) {
			drawOutlinedText(graphics,
					"" + (tickSnapshot > computeProgressPercent() ? computeProgressPercent() : tickSnapshot) + "%",
					layout[11], 0, 4258048, 17);
			drawOutlinedText(graphics, "" + (tickSnapshot > GameWorld.enemiesKilled ? GameWorld.enemiesKilled : tickSnapshot),
					layout[12], 0, 4258048, 17);
			drawOutlinedText(graphics, "" + (tickSnapshot > GameWorld.fortsDestroyed ? GameWorld.fortsDestroyed : tickSnapshot),
					layout[13], 0, 4258048, 17);
			drawOutlinedText(graphics, "" + (tickSnapshot > GameWorld.alliesLost ? GameWorld.alliesLost : tickSnapshot),
					layout[14], 0, 4258048, 17);
			drawOutlinedText(graphics, "" + (tickSnapshot > GameWorld.civiliansLost ? GameWorld.civiliansLost : tickSnapshot),
					layout[15], 0, 4258048, 17);
		} else {
			drawOutlinedText(graphics, "" + computeProgressPercent() + "%",
					layout[11], 0, 4258048, 17);
			drawOutlinedText(graphics, "" + GameWorld.enemiesKilled,
					layout[12], 0, 4258048, 17);
			drawOutlinedText(graphics, "" + GameWorld.fortsDestroyed,
					layout[13], 0, 4258048, 17);
			drawOutlinedText(graphics, "" + GameWorld.alliesLost,
					layout[14], 0, 4258048, 17);
			drawOutlinedText(graphics, "" + GameWorld.civiliansLost,
					layout[15], 0, 4258048, 17);
		}
		// Stars start half a width left of layout[16]'s x and sit 20 pixels apart.
		for (int i = 0; i < starCount; i++) {
			drawOutlinedText(graphics, "\u2605",
					new int[] { layout[16][0], layout[16][1] - layout[16][3] / 2 + i * 20,
							layout[16][2], layout[16][3], layout[16][4] },
					0, 4258048, 17);
		}
		drawOutlinedText(graphics, "按任意键确认", layout[17], 0, 16777215, 17);
	}

	/**
	 * Loading stage 2 empties every other image slot, so only the ending background is available
	 * until loadStageImages(0) runs.
	 */
	private static final void startIntro() {
		introFrame = 0;
		introScroll = 0;
		textScroll = 100;
		loadStageImages(2);
	}

	/**
	 * Key 131072 skips the ending and goes straight to the main menu, with the menu images
	 * reloaded.
	 */
	private static final void handleIntroKey() {
		if (Input.isKeyPressed(131072)) {
			popScreen();
			loadStageImages(0);
			pushScreen(0);
		}
	}

	// Ending sequence: letterbox bars close, the epilogue scrolls, then the bars open again
	private static final void paintIntro(Graphics graphics) {
		graphics.drawImage(images[24], 0, 0, 0);
		// The first 12 paints show only the background, and they also skip the label at the end.
		if (introFrame < 12) {
			introFrame++;
			return;
		} else if (introFrame < 72) {
			introScroll += 2;
			introFrame += 2;
			graphics.setClip(0, 0, 240, 320);
			graphics.fillRect(0, 0, 240, introScroll);
			graphics.fillRect(0, 320 - introScroll * 2, 240, introScroll * 2);
		} else if (introFrame < 120) {
			graphics.setClip(0, 0, 240, 320);
			graphics.fillRect(0, 0, 240, introScroll);
			graphics.fillRect(0, 320 - introScroll * 2, 240, introScroll * 2);
			// The text box starts at x 30, y 210 and is 180 wide. The returned value is the bottom
			// of the last line, without the scroll.
			int textHeight = drawWrappedText(graphics,
					"1945年9月2日上午9时，在停泊于日本东京湾的美国战列舰“密苏里号”上，日本新任外相重光葵和日本参谋总长梅津美治郎代表日本政府在投降书上签字。&&至此，日本帝国主义的对外侵略战争，以彻底失败而告终。第二次世界大战也以全世界人民的伟大胜利而结束……&&&&1937年，我成长了很多，让我认识到我们的国家还有希望；我也失去了很多，我的朋友，我的亲人。&&时间可以冲淡一切，却忘不了我们对日本鬼子的仇恨。&&今天我讲述这样的故事就是希望我们能够不忘国耻，勇往直前！只有国家的繁荣昌盛才能让我们自己挺直腰杆.&&如今我已经欣慰的看到了这一切……&&&&游戏结束&谢谢赏玩",
					textScroll,
					new int[] { 0, 30, 210, 180, 100 },
					17, 1);
			textScroll -= introSpeed;
			// True once the bottom of the last line, textHeight + textScroll, rises above y 270.
			if (textScroll < -textHeight + 320 - 60 + 10) {
				// Until introFrame reaches 96, the scroll step is undone, which holds the text for
				// 24 paints.
				if (introFrame < 96) {
					introFrame++;
					textScroll += introSpeed;
				} else {
					// After the hold, the text is parked above the screen and the bars shrink 2
					// pixels per paint. From the paint where they reach 0, introFrame counts up by
					// one per paint toward 120, and the fade starts once.
					textScroll = -textHeight - 10;
					introScroll -= 2;
					if (introScroll <= 0) {
						introFrame++;
						introScroll = 0;
						if (!introFinished) {
							introFinished = true;
							GameWorld.startFade(1, 20);
						}
					}
				}
			}
		} else {
			// After 120 the fade is painted. Once it is done, the ending returns to the main menu
			// in GameWorld state 2.
			GameWorld.paintFade(graphics);
			if (introScroll <= 0 && GameWorld.isFadeDone()) {
				introFinished = false;
				loadStageImages(0);
				popScreen();
				GameWorld.setState((byte) 2);
				pushScreen(0);
			}
		}
		MathUtil.drawOutlinedString(graphics, "跳过", 238, 318, 40, 0, 16777215);
	}

	// Slides the HUD parts in or out by 3 pixels per call and draws the visible ones
	public static final void paintSlidingLayers(Graphics graphics, int frame) {
		// Open parts move toward offset 0 by 3 per call and clamp there; closing parts move back
		// out and are hidden once past their full distance. Part A from 80 reaches 0 after 27
		// calls, and when closing from 0 it is hidden on the 27th call, at 81.
		if (slideOpenA) {
			slideFlags[0] = true;
			if (slideOffsetA > 0) {
				slideOffsetA -= 3;
				if (slideOffsetA < 0)
					slideOffsetA = 0;
			}
		} else if (slideOffsetA < 80) {
			slideOffsetA += 3;
			if (slideOffsetA >= 80) {
				slideFlags[0] = false;
			}
		}
		if (slideOpenB) {
			slideFlags[1] = true;
			if (slideOffsetB > 0) {
				slideOffsetB -= 3;
				if (slideOffsetB < 0)
					slideOffsetB = 0;
			}
		} else if (slideOffsetB < 50) {
			slideOffsetB += 3;
			if (slideOffsetB >= 50) {
				slideFlags[1] = false;
			}
		}
		if (slideOpenC) {
			if (slideOffsetC > 0) {
				slideOffsetC -= 3;
				if (slideOffsetC < 0)
					slideOffsetC = 0;
			}
		} else if (slideOffsetC < 36) {
			slideOffsetC += 3;
		}
		if (slideOpenD) {
			slideFlags[2] = true;
			if (slideOffsetD > 0) {
				slideOffsetD -= 3;
				if (slideOffsetD < 0)
					slideOffsetD = 0;
			}
		} else if (slideOffsetD < 45) {
			slideOffsetD += 3;
			if (slideOffsetD >= 45) {
				slideFlags[2] = false;
			}
		}
		if (slideOpenE) {
			slideFlags[3] = true;
			if (slideOffsetE > 0) {
				slideOffsetE -= 3;
				if (slideOffsetE < 0)
					slideOffsetE = 0;
			}
		} else if (slideOffsetE < 45) {
			slideOffsetE += 3;
			if (slideOffsetE >= 45) {
				slideFlags[3] = false;
			}
		}
		// Each translate is undone right after its part, so the next part starts from the
		// untranslated origin. B shifts right and up, E left and down, D right, and A left and up,
		// each by its offset.
		if (slideFlags[1]) {
			graphics.translate(slideOffsetB, -slideOffsetB);
			paintMiniMap(graphics);
			graphics.translate(-slideOffsetB, slideOffsetB);
		}
		if (slideFlags[3]) {
			graphics.translate(-slideOffsetE, slideOffsetE);
			paintBombCount(graphics);
			graphics.translate(slideOffsetE, -slideOffsetE);
		}
		if (slideFlags[2]) {
			graphics.translate(slideOffsetD, 0);
			paintKillCount(graphics);
			paintElapsedTime(graphics);
			graphics.translate(-slideOffsetD, 0);
		}
		if (slideFlags[0]) {
			graphics.translate(-slideOffsetA, -slideOffsetA);
			paintHud(graphics);
			graphics.translate(slideOffsetA, slideOffsetA);
		}
	}

	/**
	 * Layout 0x090000: [0] health bar, [1] reload bar, [2] time bar. Each bar clips a full-width
	 * image to a fraction of its width: health of 30 out of 60 on an 80-pixel image shows 40
	 * pixels. The panel frame is drawn first, under the bars.
	 */
	public static final void paintHud(Graphics graphics) {
		int[][] hudLayout;
		hudLayout = findLayout(0x090000);
		drawPanel(graphics, 589824);
		int hpWidth = (GameWorld.player.stats[0] * images[16].getWidth() / GameWorld.player.stats[1]);
		graphics.setClip(hudLayout[0][1], hudLayout[0][2], hpWidth, hudLayout[0][4]);
		// A short health bar blinks between the two images
		if (hpWidth > 15) {
			graphics.drawImage(images[15], hudLayout[0][1],
					hudLayout[0][2], 20);
		} else {
			if (GameWorld.elapsedTicks % 2 == 0) {
				graphics.drawImage(images[16], hudLayout[0][1],
						hudLayout[0][2], 20);
			} else {
				graphics.drawImage(images[15], hudLayout[0][1],
						hudLayout[0][2], 20);
			}
		}
		graphics.setClip(0, 0, 240, 320);
		// The reload fill is chargeTimer over stats[8].
		int reloadWidth = (GameWorld.player.chargeTimer * images[17].getWidth() / GameWorld.player.stats[8]);
		graphics.setClip(hudLayout[1][1], hudLayout[1][2], reloadWidth, hudLayout[1][4]);
		graphics.drawImage(images[17], hudLayout[1][1],
				hudLayout[1][2], 0);
		graphics.setClip(0, 0, 240, 320);
		// The time bar fills over 300 ticks of Hero2.idleTicks. At exactly 300 it opens slide part
		// C, below 300 it closes C, and above 300 it leaves C unchanged.
		int timeWidth = (Hero2.idleTicks * images[18].getWidth() / 300);
		graphics.setClip(hudLayout[2][1], hudLayout[2][2], timeWidth, hudLayout[2][4]);
		graphics.drawImage(images[18], hudLayout[2][1],
				hudLayout[2][2], 0);
		if (Hero2.idleTicks == 300) {
			slideOpenC = true;
		} else if (Hero2.idleTicks < 300) {
			slideOpenC = false;
		}
		graphics.setClip(0, 0, 240, 320);
	}

	// Draws the mini-map with actor markers scaled from map pixels
	private static void paintMiniMap(Graphics graphics) {
		// A phase of 0 to 2 sets the starting ring size. Each ring drawn raises it by one for
		// later actors in the same paint, wrapping from 9 back to 1.
		int phase = GameWorld.elapsedTicks % 3;
		int[] rect = findLayout(0x090002)[0];
		for (int i = 0; i < GameWorld.actors.length; i++) {
			Actor actor;
			// Actors need flag 16, must lack flag 1024, need one of 32, 64, 128 or 256, and must
			// not be a Hero3 (the ambusher).
			if ((actor = GameWorld.actors[i]) != null
					&& actor.hasFlags(16)
					&& !actor
							.hasFlags(1024)
					&& (actor.hasFlags(32)
							|| actor.hasFlags(64)
							|| actor
									.hasFlags(128)
							|| actor
									.hasFlags(256))
					&& !(actor instanceof Hero3)) {
				// Map pixels scale into the mini-map rectangle: an actor at x 480 on a 960-pixel
				// map with a rectangle 60 wide lands 30 pixels right of its left edge.
				int x = rect[1]
						+ actor.attrs[8] * rect[3] / TileMap.pixelWidth;
				int y = rect[2]
						+ actor.attrs[9] * rect[4] / TileMap.pixelHeight;
				// Flag 64 gets the red-star image and flag 256 the black-star image, each with a
				// red ring while tick is positive. Otherwise flag 32 gives a green dot and flag
				// 128 a red dot.
				if (actor.hasFlags(64)) {
					graphics.drawImage(images[23], x, y, 20);
					if (actor.tick > 0) {
						graphics.setColor(16711680);
						graphics.drawArc(x - phase, y - phase, 4 + 2 * phase, 4 + 2 * phase, 0, 360);
						if (++phase > 8)
							phase = 1;
					}
				} else if (actor.hasFlags(256)) {
					graphics.drawImage(images[22], x, y, 20);
					if (actor.tick > 0) {
						graphics.setColor(16711680);
						graphics.drawArc(x - phase, y - phase, 4 + 2 * phase, 4 + 2 * phase, 0, 360);
						if (++phase > 8)
							phase = 1;
					}
				} else if (actor.hasFlags(32)) {
					graphics.setColor(65280);
					graphics.fillRect(x, y, 2, 2);
				} else if (actor
						.hasFlags(128)) {
					graphics.setColor(16711680);
					graphics.fillRect(x, y, 2, 2);
				}
			}
		}
		// Markers need only flag 16, and they draw as 3x3 squares.
		for (int i = 0; i < GameWorld.markers.length; i++) {
			if (GameWorld.markers[i].hasFlags(16)) {
				int x = rect[1]
						+ GameWorld.markers[i].attrs[8] * rect[3] / TileMap.pixelWidth;
				int y = rect[2]
						+ GameWorld.markers[i].attrs[9] * rect[4] / TileMap.pixelHeight;
				graphics.setColor(2490623);
				graphics.fillRect(x, y, 3, 3);
			}
		}
		// The mini-map frame is drawn last, over the dots.
		drawPanel(graphics, 589826);
	}

	/**
	 * Frame 0x090004 with its first layout rectangle; the kill count is right-aligned, using the
	 * digit strip in slot 19.
	 */
	private static void paintKillCount(Graphics graphics) {
		int[][] layout = findLayout(0x090004);
		drawPanel(graphics, 589828);
		drawDigitString(graphics, images[19], "" + GameWorld.killCounter, layout[0], 4, 0);
	}

	/**
	 * The timer uses the digit strip in slot 20, in compact form.
	 */
	private static void paintElapsedTime(Graphics graphics) {
		int[][] layout = findLayout(0x090003);
		drawPanel(graphics, 589827);
		drawTimer(graphics, images[20], GameWorld.elapsedTicks, layout[0], true);
	}

	/**
	 * Frame 0x090005; Hero2.ammo is right-aligned, using the digit strip in slot 19.
	 */
	private static void paintBombCount(Graphics graphics) {
		int[][] layout = findLayout(0x090005);
		drawPanel(graphics, 589829);
		drawDigitString(graphics, images[19], "" + Hero2.ammo, layout[0], 4, 0);
	}

	/**
	 * Shades the frame's first layout rectangle with a translucent fill clipped to it, then draws
	 * the frame over the shade. The frame needs a placeholder, or getLayout returns null.
	 */
	public static final void paintFrameBox(Graphics graphics, int frameId) {
		int[] rect = getLayout(frameId)[0];
		graphics.setClip(rect[1], rect[2], rect[3], rect[4]);
		graphics.setColor(0);
		MathUtil.fillTranslucentRect(graphics, rect[1], rect[2], rect[3], rect[4], 1431534086);
		graphics.setClip(0, 0, 240, 320);
		drawPanel(graphics, frameId);
	}

	/**
	 * Layout 0x080003: [0] shaded box, [1] wrapped text, [2] title. The title uses
	 * FontHolder.titleFont, and the font is set back to FontHolder.font before the body text,
	 * which is centred with an outline.
	 */
	public static final void paintTaskDescription(Graphics graphics, String text) {
		int[][] layout = getLayout(524291);
		graphics.setColor(0);
		MathUtil.fillTranslucentRect(graphics, layout[0][1], layout[0][2], layout[0][3], layout[0][4], 1431534086);
		graphics.setColor(4258048);
		graphics.setFont(FontHolder.titleFont);
		drawOutlinedText(graphics, "任务说明", layout[2], 0, 4258048, 65);
		graphics.setColor(16777215);
		graphics.setFont(FontHolder.font);
		drawWrappedText(graphics, text, 0, layout[1], 17, 1);
		drawPanel(graphics, 524291);
	}

	/**
	 * Public access to findLayout; it returns null for ids without placeholder rectangles.
	 */
	public static final int[][] getLayout(int key) {
		return findLayout(key);
	}

	/**
	 * Clears GameWorld.activeOverlay on every entry, then runs one-time setup for screens 0, 5,
	 * 11, 13 and 14; the other screens need none.
	 */
	private static void onEnterScreen(int screen) {
		GameWorld.activeOverlay = null;
		switch (screen) {
		case 0:
			resetFrameCounter();
			return;
		case 1:
			return;
		case 2:
			return;
		case 3:
			return;
		case 4:
			return;
		case 5:
			prepareSettings();
			return;
		case 6:
			return;
		case 7:
			return;
		case 8:
			return;
		case 10:
			return;
		case 11:
			loadStarRating();
			return;
		case 13:
			startIntro();
			break;
		case 14:
			prepareChapterSelect();
			return;
		default:
			break;
		}
	}

	/**
	 * Routes the update to the handler for the given screen; ids 9 and 12, and any unknown id, do
	 * nothing.
	 */
	private static void onUpdateScreen(int screen) {
		switch (screen) {
		case 0:
			handleMainMenuKey();
			return;
		case 1:
			onNewGameKey();
			return;
		case 2:
			handleNewGameConfirmKey();
			return;
		case 3:
			startFromSave();
			return;
		case 4:
			handleNoSaveNoticeKey();
			return;
		case 5:
			handleSettingsKey();
			return;
		case 6:
			handleBackKey();
			return;
		case 7:
			handleAboutKey();
			return;
		case 8:
			handleExitConfirmKey();
			break;
		case 10:
			handleGameMenuKey();
			return;
		case 11:
			saveScore();
			return;
		case 13:
			handleIntroKey();
			return;
		case 14:
			handleChapterKey();
			return;
		default:
			break;
		}
	}

	/**
	 * Draws a screen only when it is the current one. Screens 1 and 3 never draw, because they act
	 * at once on update.
	 */
	private static void paintScreen(Graphics graphics, int screen) {
		switch (screen) {
		case 0:
			if (currentScreen == 0) {
				paintMainMenu(graphics);
			}
			return;
		case 1:
			if (currentScreen == 1) {
				return;
			}
			break;
		case 2:
			if (currentScreen == 2) {
				paintNewGameConfirm(graphics);
			}
			return;
		case 3:
			if (currentScreen == 3) {
				return;
			}
			break;
		case 4:
			if (currentScreen == 4) {
				paintNoSaveNotice(graphics);
			}
			return;
		case 5:
			if (currentScreen == 5) {
				paintSettings(graphics);
			}
			return;
		case 6:
			if (currentScreen == 6) {
				paintHelp(graphics);
			}
			return;
		case 7:
			if (currentScreen == 7) {
				paintAbout(graphics);
			}
			return;
		case 8:
			if (currentScreen == 8) {
				paintExitConfirm(graphics);
			}
			return;
		case 10:
			if (currentScreen == 10) {
				paintGameMenu(graphics);
			}
			return;
		case 11:
			if (currentScreen == 11) {
				paintStats(graphics);
			}
			return;
		case 13:
			if (currentScreen == 13) {
				paintIntro(graphics);
			}
			break;
		case 14:
			if (currentScreen == 14) {
				paintChapterSelect(graphics);
			}
			return;
		default:
			break;
		}
	}
}

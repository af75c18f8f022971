/*
 * Static tables for the treasure hunt, indexed by place or item number; the parallel arrays must
 * keep equal lengths.
 */
package unnamed;

/**
 * The treasure hunt's tables and texts.
 */
public final class StageData
{
	/** The six map places, 0 the shop: where the map cursor centres. */
	public static int[] cursorXs = { 40, 120, 196, 60, 180, 120 };
	/**
	 * Index k in both arrays is place k, so (cursorXs[k], cursorYs[k]) is one point.
	 */
	public static int[] cursorYs = { 70, 50, 100, 160, 190, 230 };

	/** 0 the shop greeting, 1..5 each place's dialogue, 6 the one entry of the locked notice. */
	public static String[][] regionTexts = {
		{ "欢迎光临！想买点什么宝物？" },
		{ "你好，听说你很会玩数字游戏？", "哼，那就解开我的数独试试！" },
		{ "这里的琴声真好听。", "想听我弹琴，先赢了我的数独吧。" },
		{ "花园里的花开得真漂亮。", "别光看花，敢不敢挑战我的数独？" },
		{ "运动之后来动动脑吧！", "好呀，输了可别哭鼻子。" },
		{ "校规森严，你是怎么进来的？", "先解开这道数独，我再告诉你。" },
		{ "等级不够，暂时无法进入" }
	};

	/** Who says each of regionTexts: 0 the hero, else that place's portrait (6 the shop). */
	public static int[][] optionIndices = {
		{ 6 },
		{ 0, 1 },
		{ 0, 2 },
		{ 0, 3 },
		{ 0, 4 },
		{ 5, 0 },
		{ -1 }
	};

	/**
	 * The price of item k, parallel to itemInfo.
	 */
	public static int[] itemCosts = { 20, 30, 30, 40, 40, 50, 60, 50, 30 };

	/** Each item's name and what it does. */
	public static String[][] itemInfo = {
		{ "沙漏", "找回本关限时的5%（不超过已用时间）。传统数独中：查看全盘，填错的格子标红。" },
		{ "幸运草", "随机填对一个空格。没有空格时不消耗。" },
		{ "放大镜", "把光标所在格填上正确数字。固定格不消耗。" },
		{ "时之沙", "找回本关限时的10%（不超过已用时间）。" },
		{ "魔法草", "随机改正一个填错的格子，光标移到那里。" },
		{ "换题卷轴", "换一道更简单的题目，重新计时。每关限用一次。" },
		{ "高级换题卷轴", "换一道简单得多的题目，重新计时。每关限用一次。" },
		{ "提示眼镜", "光标所在格的数字在全盘标红。已开启时不消耗。" },
		{ "对照镜", "查看全盘，填错的格子标红，按任意键返回。" }
	};

	/** The pause menu; the screens act on these positions. */
	public static String[] menuItems = { "继续游戏", "游戏帮助", "保存游戏", "读取游戏", "声音设置", "退出游戏" };

	/**
	 * Entry 0 is the notice MenuScreen shows when a saved game is missing.
	 */
	public static String[] messages = { "没有存档" };
}

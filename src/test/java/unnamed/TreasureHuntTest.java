/*
 * Plays the treasure hunt on one shared canvas: starting a new hunt with its story, moving over
 * the map, buying in the shop, and winning, timing out on and finishing the levels. Every test
 * starts with Game.toMap and expects the cash to be 100 there. Each one checks the static progress
 * kept in UiRenderer: cash, item counts, unlocked places and level rewards. Map state numbers are
 * 0 map, 1 story, 2 place message and 3 shop.
 */
package unnamed;

import static org.junit.Assert.*;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The treasure hunt: story, map, shop and the levels' wins and losses.
 */
public class TreasureHuntTest
{
	static MainCanvas canvas;

	@BeforeClass
	public static void start()
	{
		canvas = Game.start();
	}

	@Test
	public void aNewHuntShowsTheStoryThenTheMap()
	{
		Game.toMap();
		// Buys item 0 in the shop and marks place 3 unlocked before leaving. Starting a new hunt
		// must then visibly reset both.
		Game.key(Game.FIRE);
		Game.key(Game.FIRE);
		UiRenderer.unlocked[3] = true;
		Game.key(Game.SOFT2);
		Game.key(Game.SOFT2);
		assertSame(canvas.menuScreen, Game.screen());
		Game.key(Game.FIRE);
		assertSame(canvas.treasureScreen, Game.screen());
		assertEquals(1, Game.state(canvas.treasureScreen));
		assertEquals(100, UiRenderer.cash);
		assertEquals(0, UiRenderer.itemCounts[0]);
		assertFalse(UiRenderer.unlocked[3]);
		// Presses SOFT1 until the story ends, at most 20 times, so a story longer than that fails
		// the last assert.
		for (int i = 0; i < 20 && Game.state(canvas.treasureScreen) == 1; i++)
		{
			Game.key(Game.SOFT1);
		}
		assertEquals(0, Game.state(canvas.treasureScreen));
	}

	@Test
	public void theMapLeadsToOpenPlacesOnlyAndBackToTheMenu()
	{
		TreasureScreen map = Game.toMap();
		// Two steps right selects region 6, which is not open: FIRE only shows a message (state
		// 2), and FIRE closes it again.
		Game.key(Game.RIGHT);
		Game.key(Game.RIGHT);
		Game.key(Game.FIRE);
		assertEquals(2, Game.state(map));
		assertEquals(6, ((Integer) Game.get(map, "regionIndex")).intValue());
		Game.key(Game.FIRE);
		assertEquals(0, Game.state(map));

		Game.key(Game.LEFT);
		SudokuScreen level = Game.toLevel(1);
		assertSame(level, Game.screen());
		assertEquals(1, level.level);
		assertTrue(level.board.generated);

		Game.toMap();
		Game.key(Game.SOFT2);
		assertSame(canvas.menuScreen, Game.screen());
	}

	@Test
	public void theShopSellsWithinCashAndTheCapOfNine()
	{
		TreasureScreen map = Game.toMap();
		Game.key(Game.FIRE);
		assertEquals(3, Game.state(map));
		Game.key(Game.FIRE);
		assertEquals(1, UiRenderer.itemCounts[0]);
		assertEquals(100 - StageData.itemCosts[0], UiRenderer.cash);

		// At the cap of nine, another FIRE must change neither the count nor the cash.
		UiRenderer.itemCounts[0] = 9;
		Game.key(Game.FIRE);
		assertEquals(9, UiRenderer.itemCounts[0]);
		assertEquals(100 - StageData.itemCosts[0], UiRenderer.cash);

		Game.key(Game.RIGHT);
		// Cash one short of item 1's cost must leave both count and cash as they were.
		UiRenderer.cash = StageData.itemCosts[1] - 1;
		Game.key(Game.FIRE);
		assertEquals(0, UiRenderer.itemCounts[1]);
		assertEquals(StageData.itemCosts[1] - 1, UiRenderer.cash);

		Game.key(Game.SOFT2);
		assertEquals(0, Game.state(map));
	}

	@Test
	public void aSolvedLevelPaysAndOpensTheNextPlace()
	{
		Game.toMap();
		SudokuScreen level = Game.toLevel(1);
		Game.solve(level.board);
		assertEquals(4, Game.awaitState(level, 4));
		Game.key(Game.FIRE);
		// The first FIRE after the win pays levelRewards[1] and unlocks place 2. The second
		// returns to the map with place 2 selected.
		assertEquals(100 + UiRenderer.levelRewards[1], UiRenderer.cash);
		assertTrue(UiRenderer.unlocked[2]);
		Game.key(Game.FIRE);
		assertSame(canvas.treasureScreen, Game.screen());
		assertEquals(0, Game.state(canvas.treasureScreen));
		assertEquals(2, ((Integer) Game.get(canvas.treasureScreen, "selectedIndex")).intValue());
	}

	@Test
	public void aTimeOutCostsTwentyAndGoesBackToTheMap()
	{
		Game.toMap();
		SudokuScreen level = Game.toLevel(1);
		// 1200 s is enough to time a level out. The loss costs 20, so cash goes from 100 to 80,
		// and place 2 stays locked.
		level.board.startTime -= 1200 * 1000L;
		assertEquals(5, Game.awaitState(level, 5));
		Game.key(Game.FIRE);
		assertEquals(80, UiRenderer.cash);
		assertFalse(UiRenderer.unlocked[2]);
		assertSame(canvas.treasureScreen, Game.screen());
		assertEquals(0, Game.state(canvas.treasureScreen));
	}

	@Test
	public void theFifthLevelEndsTheStoryAndResetsProgress()
	{
		Game.toMap();
		// Place 5 is unlocked by hand so level 5 can be reached. Two stocked treasure 3s show that
		// finishing resets the item counts.
		UiRenderer.unlocked[5] = true;
		UiRenderer.itemCounts[3] = 2;
		SudokuScreen level = Game.toLevel(5);
		assertEquals(5, level.level);
		Game.solve(level.board);
		assertEquals(4, Game.awaitState(level, 4));
		Game.key(Game.FIRE);
		Game.key(Game.FIRE);
		// After the win and its payout, the second FIRE shows the ending in state 9. The next FIRE
		// goes to the main menu with progress reset to a new hunt's: cash 100, no items and only
		// place 1 open.
		assertEquals(9, Game.state(level));
		Game.key(Game.FIRE);
		assertSame(canvas.menuScreen, Game.screen());
		assertEquals(100, UiRenderer.cash);
		assertEquals(0, UiRenderer.itemCounts[3]);
		assertFalse(UiRenderer.unlocked[5]);
		assertTrue(UiRenderer.unlocked[1]);
	}
}

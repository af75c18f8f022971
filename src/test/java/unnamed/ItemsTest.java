/*
 * Each test enters level 1 of a new hunt, gives itself the items it needs through
 * UiRenderer.itemCounts, uses them with use, then checks the board, the clock and the counts. A
 * count left unchanged after use means the item was refunded or not taken.
 */
package unnamed;

import static org.junit.Assert.*;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The treasures used in a level ('#'): their effects, refunds and once-per-level rules.
 */
public class ItemsTest
{
	static MainCanvas canvas;

	@BeforeClass
	public static void start()
	{
		canvas = Game.start();
	}

	static SudokuScreen level()
	{
		Game.toMap();
		return Game.toLevel(1);
	}

	/** Opens the treasures with '#' and uses item n. */
	static void use(SudokuScreen level, int n)
	{
		Game.key(Game.POUND);
		// State 1 is the item choice the level shows after '#'.
		assertEquals(1, Game.state(level));
		while (((Integer) Game.get(level, "itemIndex")).intValue() != n)
		{
			Game.key(Game.RIGHT);
		}
		Game.key(Game.FIRE);
	}

	static long played(Board b)
	{
		return (System.currentTimeMillis() - b.startTime) / 1000L;
	}

	static int empties(Board b)
	{
		int n = 0;
		for (int i = 0; i < 81; i++)
		{
			if (0 == b.grid.cellAt(i / 9, i % 9).value)
			{
				n++;
			}
		}
		return n;
	}

	@Test
	public void timeItemsGiveBackTimeButNeverMoreThanWasPlayed()
	{
		SudokuScreen level = level();
		UiRenderer.itemCounts[0] = 1;
		UiRenderer.itemCounts[3] = 1;
		// With 100 s played, item 0 leaves 40 s, so 5% of the level's limit is 60 s; item 3's 10%
		// is then more than the 40 s left and is capped, bringing the clock near 0.
		level.board.startTime -= 100 * 1000L;
		use(level, 0);
		assertEquals(0, Game.state(level));
		assertEquals(40, played(level.board), 1);
		use(level, 3);
		assertEquals(0, played(level.board), 1);
		assertEquals(0, UiRenderer.itemCounts[0] + UiRenderer.itemCounts[3]);
	}

	@Test
	public void cellItemsFillRevealAndCorrectOrAreRefunded()
	{
		SudokuScreen level = level();
		Board b = level.board;
		int fixed = -1;
		int empty = -1;
		// Walking down from 80 leaves fixed as the lowest given cell and empty as the lowest free
		// cell off the diagonal.
		for (int i = 80; i >= 0; i--)
		{
			if (b.grid.cellAt(i / 9, i % 9).fixed)
			{
				fixed = i;
			}
			else if (i / 9 != i % 9)
			{
				empty = i;
			}
		}
		UiRenderer.itemCounts[2] = 1;
		Game.moveTo(b, fixed / 9, fixed % 9);
		use(level, 2);
		// Item 2 on a given cell is not consumed.
		assertEquals(1, UiRenderer.itemCounts[2]);
		Cell cell = b.grid.cellAt(empty / 9, empty % 9);
		Game.moveTo(b, empty / 9, empty % 9);
		use(level, 2);
		assertEquals(cell.solution, cell.value);
		assertEquals(0, UiRenderer.itemCounts[2]);

		// item 4 corrects the one wrong cell and puts the cursor on it, column then row
		cell.value = (byte) (cell.solution % 9 + 1);
		// Row and column swapped: off the diagonal this is another cell, so item 4 must move the
		// cursor itself.
		Game.moveTo(b, empty % 9, empty / 9);
		UiRenderer.itemCounts[4] = 1;
		use(level, 4);
		assertEquals(cell.solution, cell.value);
		assertEquals(empty / 9, b.cursorRow);
		assertEquals(empty % 9, b.cursorCol);

		UiRenderer.itemCounts[1] = 2;
		int before = empties(b);
		use(level, 1);
		assertEquals(before - 1, empties(b));
		assertEquals(1, UiRenderer.itemCounts[1]);
		for (int i = 0; i < 81; i++)
		{
			Cell c = b.grid.cellAt(i / 9, i % 9);
			if (0 == c.value)
			{
				c.value = (byte) (c.solution % 9 + 1);
			}
		}
		// With every empty cell filled wrong there is nothing for item 1 to fill, so its count
		// stays 1.
		use(level, 1);
		assertEquals(1, UiRenderer.itemCounts[1]);
	}

	@Test
	public void aNewPuzzleAndTheMarksWorkOncePerLevel()
	{
		SudokuScreen level = level();
		UiRenderer.itemCounts[5] = 2;
		Scene old = level.board.grid;
		use(level, 5);
		assertNotSame(old, level.board.grid);
		assertEquals(0, Game.state(level));
		assertEquals(1, UiRenderer.itemCounts[5]);
		use(level, 5);
		// The second item 5 is refused: alreadyUsed is set and the count stays, and FIRE then
		// clears the notice.
		assertTrue(level.alreadyUsed);
		assertEquals(1, UiRenderer.itemCounts[5]);
		Game.key(Game.FIRE);
		assertFalse(level.alreadyUsed);
		Game.key(Game.SOFT2);

		UiRenderer.itemCounts[7] = 2;
		use(level, 7);
		assertTrue(level.board.candidatesEnabled);
		Game.moveTo(level.board, 0, 0);
		// Moving onto (0, 1) makes mark select that cell's digit, so marks must hold every cell
		// with it; an empty cell gives 0 marks.
		Game.key(Game.RIGHT);
		byte digit = level.board.grid.cellAt(0, 1).value;
		int holding = 0;
		for (int i = 0; i < 81; i++)
		{
			if (0 != digit && digit == level.board.grid.cellAt(i / 9, i % 9).value)
			{
				holding++;
			}
		}
		assertEquals(holding, level.board.marks.size());
		use(level, 7);
		// Candidates are already on, so the second item 7 is not consumed.
		assertEquals(1, UiRenderer.itemCounts[7]);

		// a new level may use them again
		Game.toMap();
		Game.toLevel(1);
		assertEquals(0, SudokuScreen.itemFlags[5]);
	}

	@Test
	public void theCheckViewHoldsTheClockUntilAKey()
	{
		SudokuScreen level = level();
		UiRenderer.itemCounts[8] = 1;
		use(level, 8);
		// State 3 is the check view; it keeps the board paused until any key returns it to state
		// 0.
		assertEquals(3, Game.state(level));
		assertTrue(level.board.paused);
		Game.key(Game.UP);
		assertEquals(0, Game.state(level));
		assertFalse(level.board.paused);
	}
}

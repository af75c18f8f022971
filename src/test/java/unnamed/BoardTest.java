/*
 * Checks Board against an independent plain-backtracking counter: checkDeal deals with
 * setStartOffset, checks that givens match the solution, that the solution is a valid grid, and
 * that the givens have exactly one completion. The clock tests shift startTime back instead of
 * waiting, and the cursor test walks every cell.
 */
package unnamed;

import static org.junit.Assert.*;

import org.junit.Test;

/**
 * The board's rules: the dealt puzzles, the clock and the cursor.
 */
public class BoardTest
{
	/** Counts the completions of grid, up to 2, by plain backtracking. */
	static int count(int[] grid, int from)
	{
		// Skips filled cells; reaching 81 means a full grid, one completion.
		while (from < 81 && grid[from] != 0)
		{
			from++;
		}
		if (from == 81)
		{
			return 1;
		}
		int found = 0;
		for (int d = 1; d <= 9 && found < 2; d++)
		{
			if (fits(grid, from, d))
			{
				grid[from] = d;
				found += count(grid, from + 1);
				// Cleared again so grid comes back as it was.
				grid[from] = 0;
			}
		}
		return found;
	}

	static boolean fits(int[] grid, int i, int d)
	{
		int r = i / 9, c = i % 9;
		for (int k = 0; k < 9; k++)
		{
			// Box cell k lies at row r/3*3 + k/3, column c/3*3 + k%3; for r = 4, c = 5, k = 4 that
			// is (4, 4).
			if (grid[r * 9 + k] == d || grid[k * 9 + c] == d || grid[(r / 3 * 3 + k / 3) * 9 + c / 3 * 3 + k % 3] == d)
			{
				return false;
			}
		}
		return true;
	}

	static int checkDeal(int offset)
	{
		Board b = new Board();
		b.setStartOffset(offset, false);
		assertTrue(b.generated);
		int[] givens = new int[81];
		int[] solution = new int[81];
		int empty = 0;
		for (int i = 0; i < 81; i++)
		{
			Cell cell = b.grid.cellAt(i / 9, i % 9);
			assertEquals(cell.fixed, 0 != cell.value);
			if (cell.fixed)
			{
				assertEquals(cell.solution, cell.value);
				givens[i] = cell.value;
			}
			else
			{
				empty++;
			}
		}
		for (int i = 0; i < 81; i++)
		{
			int d = b.grid.cellAt(i / 9, i % 9).solution;
			// Each solution digit must fit the cells placed before it, which makes the solution a
			// valid full grid.
			assertTrue(fits(solution, i, d));
			solution[i] = d;
		}
		assertEquals(1, count(givens, 0));
		return empty;
	}

	@Test
	public void aDealHasOneSolutionAndALargerOffsetEmptiesMore()
	{
		int easy = checkDeal(0);
		int hard = checkDeal(20);
		assertTrue(easy + " < " + hard, easy < hard);
	}

	@Test
	public void aPauseFreezesTheClock()
	{
		Board b = new Board();
		b.setStartOffset(0, false);
		b.startTime -= 75 * 1000L;
		b.pause();
		long paused = b.pausedElapsed();
		Game.sleep(300);
		// A second pause changes nothing, so the frozen time must not move after the 300 ms sleep.
		b.pause();
		assertEquals(paused, b.pausedElapsed());
		assertEquals("01:15", b.formatElapsed());
		b.resume();
		assertFalse(b.paused);
		// resume added the 300 ms pause to startTime, so 75 s are still counted.
		assertEquals(75, (System.currentTimeMillis() - b.startTime) / 1000L);
	}

	@Test
	public void setTimerGivesBackAShareButNeverMoreThanWasPlayed()
	{
		Board b = new Board();
		b.setStartOffset(0, false);
		b.startTime -= 100 * 1000L;
		// 5% of 1200 s is 60 s, leaving 40 of the 100 s played; 10% is 120 s, capped at the 40 s
		// left, so the clock ends near 0.
		b.setTimer(1200, 5);
		assertEquals(40, (System.currentTimeMillis() - b.startTime) / 1000L);
		b.setTimer(1200, 10);
		assertEquals(0, System.currentTimeMillis() - b.startTime, 50);
	}

	@Test
	public void theCursorWrapsAndGivenCellsKeepTheirDigits()
	{
		Board b = new Board();
		b.setStartOffset(0, false);
		b.updateCell(0, 8);
		// From column 0, row 8, the move wraps to column 8, row 0.
		b.moveCursor((byte) -1, (byte) 1);
		assertEquals(8, b.cursorCol);
		assertEquals(0, b.cursorRow);
		for (int i = 0; i < 81; i++)
		{
			Cell cell = b.grid.cellAt(i / 9, i % 9);
			b.updateCell(i % 9, i / 9);
			byte before = cell.value;
			// solution % 9 + 1 is always another digit (9 becomes 1), so every free cell ends
			// wrong.
			b.inputDigit((byte) (cell.solution % 9 + 1));
			assertEquals(cell.fixed ? before : cell.solution % 9 + 1, cell.value);
		}
		assertFalse(b.isCorrect());
	}
}

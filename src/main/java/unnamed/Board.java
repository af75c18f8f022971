/*
 * Deals and plays one sudoku. setStartOffset fills an empty grid with a random solution through
 * solve, then empties cells in shuffled order while solve still counts exactly one completion, and
 * copies givens and solution into a new Scene. The clock is startTime, moved forward by resume and
 * setTimer; elapsed time is now (or pauseTime while paused) minus startTime. Cursor moves and
 * digit input go through mark, which refreshes marks only while candidatesEnabled is set.
 */
package unnamed;

import java.util.Random;
import java.util.Vector;

/**
 * One sudoku in play: the grid, the cursor, the clock and the marked cells.
 */
public final class Board
{
	public Scene grid = new Scene();
	public byte cursorRow = 4;
	public byte cursorCol = 4;
	/** Set once the grid is dealt or restored; the screens wait for it. */
	public boolean generated = false;
	public boolean paused = false;
	/** When the clock started, in ms; pauses move it forward. */
	public long startTime;
	public boolean candidatesEnabled = false;
	/** The cells holding the selected digit, as Pos. */
	public Vector marks = null;

	private long pauseTime;
	private static final Random random = new Random();

	/**
	 * Deals a new puzzle with exactly one solution. The larger offset, the more cells are left
	 * empty: 30 + offset of them, as far as the one solution allows. The clock starts when it is
	 * ready.
	 */
	public final void setStartOffset(int offset, boolean flag)
	{
		this.generated = false;
		byte[] values = new byte[81];
		// On an all-zero grid with keep set, solve leaves its first random completion in values,
		// so this is the full solution.
		solve(values, 1, true);
		byte[] solution = new byte[81];
		System.arraycopy(values, 0, solution, 0, 81);
		int[] order = new int[81];
		int i;
		for (i = 0; i < 81; i++)
		{
			order[i] = i;
		}
		// Fisher-Yates shuffle: each position i swaps with a random one in 0..i, so every order is
		// equally likely.
		for (i = 80; i > 0; i--)
		{
			int j = random.nextInt(i + 1);
			int t = order[i];
			order[i] = order[j];
			order[j] = t;
		}
		// Cells are emptied in a random order; an emptying that lets in a second solution is undone.
		int empty = 0;
		// The loop ends after 30 + offset successful removals or after all 81 cells were tried;
		// with offset 20 it aims at 50 empties but may stop short.
		for (i = 0; i < 81 && empty < 30 + offset; i++)
		{
			byte digit = values[order[i]];
			values[order[i]] = 0;
			// A limit of 2 is enough to tell one solution from several, and without keep values
			// comes back unchanged.
			if (1 == solve(values, 2, false))
			{
				empty++;
			}
			else
			{
				values[order[i]] = digit;
			}
		}
		Scene scene = new Scene();
		for (i = 0; i < 81; i++)
		{
			Cell cell = scene.cellAt(i / 9, i % 9);
			cell.value = values[i];
			cell.solution = solution[i];
			// Only the cells left filled count as givens, which inputDigit never overwrites.
			cell.fixed = 0 != values[i];
		}
		this.grid = scene;
		this.paused = false;
		this.startTime = System.currentTimeMillis();
		this.generated = true;
		this.mark();
	}

	/**
	 * Counts the solutions of values, up to limit. With keep the first solution found stays in
	 * values; otherwise values comes back as it was.
	 */
	private static int solve(byte[] values, int limit, boolean keep)
	{
		// The empty cell with the fewest candidates is tried first.
		int best = -1;
		int bestFree = 0;
		// Starts above the largest possible count of 9, so the first empty cell is always taken; a
		// cell with no candidates (count 0) wins and makes this call return 0.
		int bestCount = 10;
		for (int i = 0; i < 81; i++)
		{
			if (0 != values[i])
			{
				continue;
			}
			int free = candidates(values, i);
			int count = 0;
			for (int d = 1; d <= 9; d++)
			{
				if (0 != (free & (1 << d)))
				{
					count++;
				}
			}
			if (count < bestCount)
			{
				best = i;
				bestFree = free;
				bestCount = count;
			}
		}
		// No empty cell means values is a full grid, which counts as one solution.
		if (best < 0)
		{
			return 1;
		}
		int found = 0;
		// Digits are tried from a random starting point so deals differ; e.g. start 4 tries 5..9,
		// then 1..4.
		int start = random.nextInt(9);
		for (int k = 0; k < 9 && found < limit; k++)
		{
			int d = (start + k) % 9 + 1;
			if (0 == (bestFree & (1 << d)))
			{
				continue;
			}
			values[best] = (byte) d;
			// Passing limit - found lets deeper calls stop once the total reaches limit.
			found += solve(values, limit - found, keep);
			if (keep && found > 0)
			{
				return found;
			}
		}
		// Reached only without keep or when no digit led to a solution; clearing the cell leaves
		// values as it came in.
		values[best] = 0;
		return found;
	}

	/** The digits 1..9 still free for cell i, as bits 1..9. */
	private static int candidates(byte[] values, int i)
	{
		int row = i / 9 * 9;
		int col = i % 9;
		// Top-left of the box: for i = 40, row is 36, col 4, box 27 + 3 = 30.
		int box = i / 27 * 27 + col / 3 * 3;
		int used = 0;
		for (int k = 0; k < 9; k++)
		{
			// Empty cells set bit 0, which the mask below drops.
			used |= (1 << values[row + k]) | (1 << values[k * 9 + col]) | (1 << values[box + k / 3 * 9 + k % 3]);
		}
		// 0x3FE keeps bits 1..9, so a digit is free when neither its row, column nor box uses it.
		return ~used & 0x3FE;
	}

	public final void pause()
	{
		if (!this.paused)
		{
			this.paused = true;
			this.pauseTime = System.currentTimeMillis();
		}
	}

	public final void resume()
	{
		if (this.paused)
		{
			// Shifting startTime by the paused span makes elapsed go on from where pause froze it.
			this.startTime += System.currentTimeMillis() - this.pauseTime;
			this.paused = false;
		}
	}

	/** The ms played when the clock was paused. */
	public final long pausedElapsed()
	{
		return this.pauseTime - this.startTime;
	}

	private long elapsed()
	{
		return (this.paused ? this.pauseTime : System.currentTimeMillis()) - this.startTime;
	}

	/** The time played as "mm:ss". */
	public final String formatElapsed()
	{
		// E.g. 75 000 ms gives 75 s, min 1, sec 15, "01:15"; minutes are not capped, so 100
		// minutes shows "100:00".
		long seconds = this.elapsed() / 1000L;
		long min = seconds / 60;
		long sec = seconds % 60;
		return (min < 10 ? "0" : "") + min + ":" + (sec < 10 ? "0" : "") + sec;
	}

	/**
	 * Gives back percent of limit seconds to the clock, but never more than has been played.
	 */
	public final void setTimer(int limit, int percent)
	{
		// limit seconds times percent / 100, in ms: 1200 and 5 give 60 000 ms, 60 s.
		long bonus = limit * percent * 10L;
		long played = this.elapsed();
		// The cap keeps elapsed from going below zero; with 40 s played a 60 s bonus shrinks to 40
		// s.
		if (bonus > played)
		{
			bonus = played;
		}
		this.startTime += bonus;
	}

	/** True when every cell holds its solution. */
	public final boolean isCorrect()
	{
		for (int i = 0; i < 81; i++)
		{
			Cell cell = this.grid.cellAt(i / 9, i % 9);
			if (cell.value != cell.solution)
			{
				return false;
			}
		}
		return true;
	}

	/** The cursor cell takes digit unless it is given; 0 empties it. */
	public final void inputDigit(byte digit)
	{
		Cell cell = this.grid.cellAt(this.cursorRow, this.cursorCol);
		if (!cell.fixed)
		{
			cell.value = digit;
		}
		this.mark();
	}

	/** Moves the cursor dx columns and dy rows, wrapping at the edges. */
	public final void moveCursor(byte dx, byte dy)
	{
		// Adding 9 keeps the sum non-negative before %, so column 0 moved by -1 becomes 8.
		this.cursorCol = (byte) ((this.cursorCol + dx + 9) % 9);
		this.cursorRow = (byte) ((this.cursorRow + dy + 9) % 9);
		this.mark();
	}

	/** Puts the cursor on column x, row y. */
	public final void updateCell(int x, int y)
	{
		this.cursorCol = (byte) x;
		this.cursorRow = (byte) y;
		this.mark();
	}

	/** Marks every cell that holds digit; 0 marks none. */
	public final void setSelectedDigit(byte digit)
	{
		// A new Vector each call; marks stays null until the first call.
		this.marks = new Vector();
		for (byte row = 0; row < 9; row++)
		{
			for (byte col = 0; col < 9; col++)
			{
				if (0 != digit && digit == this.grid.cellAt(row, col).value)
				{
					this.marks.addElement(new Pos(row, col));
				}
			}
		}
	}

	/** With candidates on, the digit under the cursor is marked again. */
	private void mark()
	{
		if (this.candidatesEnabled)
		{
			this.setSelectedDigit(this.grid.cellAt(this.cursorRow, this.cursorCol).value);
		}
	}

	/** Takes a saved grid and plays on, the clock counting from now. */
	public final void restore(Scene scene)
	{
		// The cursor and marks are left as they were.
		this.grid = scene;
		this.paused = false;
		this.startTime = System.currentTimeMillis();
		this.generated = true;
	}
}

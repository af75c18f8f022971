/*
 * Runs against the shared headless MIDlet: a save is made from the pause menu of each game, the
 * game state is disturbed, and the matching continue item must bring back the same grid, cursor
 * and hunt state.
 */
package unnamed;

import static org.junit.Assert.*;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Continuing a saved game from the main menu, and the notice when there is none.
 */
public class ContinueTest
{
	static MainCanvas canvas;

	@BeforeClass
	public static void start()
	{
		canvas = Game.start();
	}

	/**
	 * Item n counted down from the first: 2 continues the hunt, 3 the classic game.
	 */
	static void menuItem(int n)
	{
		Game.toMenu();
		for (int i = 0; i < n; i++)
		{
			Game.key(Game.DOWN);
		}
		Game.key(Game.FIRE);
	}

	static String values(Board b)
	{
		StringBuffer s = new StringBuffer();
		for (int i = 0; i < 81; i++)
		{
			Cell c = b.grid.cellAt(i / 9, i % 9);
			// Value, solution and fixed flag of each cell, so equal strings mean equal grids.
			s.append(c.value).append(c.solution).append(c.fixed ? 'f' : '-');
		}
		return s.toString();
	}

	/** Saves from the pause menu, then quits to the main menu. */
	static void saveAndQuit()
	{
		Game.key(Game.SOFT1);
		Game.key(Game.DOWN);
		Game.key(Game.DOWN);
		Game.key(Game.FIRE);
		Game.key(Game.FIRE);
		Game.key(Game.UP);
		Game.key(Game.UP);
		Game.key(Game.UP);
		Game.key(Game.FIRE);
		assertSame(canvas.menuScreen, Game.screen());
	}

	@Test
	public void savedGamesComeBackAndAMissingOneIsSaid()
	{
		// The test expects no save yet, so both continue items must set noSave and stay on the
		// menu.
		menuItem(2);
		assertSame(canvas.menuScreen, Game.screen());
		assertTrue(((Boolean) Game.get(canvas.menuScreen, "noSave")).booleanValue());
		Game.key(Game.FIRE);
		assertFalse(((Boolean) Game.get(canvas.menuScreen, "noSave")).booleanValue());
		menuItem(3);
		assertSame(canvas.menuScreen, Game.screen());
		assertTrue(((Boolean) Game.get(canvas.menuScreen, "noSave")).booleanValue());

		Game.toMap();
		Game.key(Game.FIRE);
		Game.key(Game.FIRE);
		Game.key(Game.SOFT2);
		// Set before the level and cleared after saving, so the assert below passes only if the
		// hunt save carries it.
		UiRenderer.unlocked[3] = true;
		SudokuScreen level = Game.toLevel(1);
		// The cursor starts at row 4, column 4; RIGHT puts it on (4, 5).
		Game.key(Game.RIGHT);
		Game.key('0' + level.board.grid.cellAt(4, 5).solution);
		String hunt = values(level.board);
		saveAndQuit();
		// Cash and item 0 are wiped so the asserts below can only pass if loading restores them.
		UiRenderer.cash = 0;
		UiRenderer.itemCounts[0] = 0;
		UiRenderer.unlocked[3] = false;
		menuItem(2);
		assertSame(level, Game.screen());
		assertEquals(1, level.level);
		assertEquals(hunt, values(level.board));
		assertEquals(4, level.board.cursorRow);
		assertEquals(5, level.board.cursorCol);
		assertEquals(100 - StageData.itemCosts[0], UiRenderer.cash);
		assertEquals(1, UiRenderer.itemCounts[0]);
		assertTrue(UiRenderer.unlocked[3]);

		menuItem(1);
		Board b = canvas.sudokuGameScreen.game;
		Game.key('0' + b.grid.cellAt(4, 4).solution);
		String trad = values(b);
		saveAndQuit();
		menuItem(3);
		assertSame(canvas.sudokuGameScreen, Game.screen());
		assertEquals(trad, values(canvas.sudokuGameScreen.game));
	}
}

/*
 * Plays traditional sudoku from the main menu, sharing one canvas across tests: a generated
 * puzzle, the pound-key treasure menu and its check view, the pause menu, a win and the clock
 * running out. Each test starts a fresh game with newGame. Game state numbers are 0 play, 1
 * treasure menu, 2 pause menu, 3 check view, 4 won and 5 timed out.
 */
package unnamed;

import static org.junit.Assert.*;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The traditional sudoku: a new puzzle, its treasures, its menu, a win and a time-out.
 */
public class TraditionalTest
{
	static MainCanvas canvas;

	@BeforeClass
	public static void start()
	{
		canvas = Game.start();
	}

	static SudokuGameScreen newGame()
	{
		Game.toMenu();
		Game.key(Game.DOWN);
		Game.key(Game.FIRE);
		assertSame(canvas.sudokuGameScreen, Game.screen());
		return canvas.sudokuGameScreen;
	}

	@Test
	public void aSolvedGameWinsAndAnyKeyLeavesForTheMenu()
	{
		SudokuGameScreen game = newGame();
		assertTrue(game.game.generated);
		Game.solve(game.game);
		// Game.solve fills the board; the win is awaited because state 4 is checked against the
		// clock rather than on the key press.
		assertEquals(4, Game.awaitState(game, 4));
		Game.key(Game.FIRE);
		assertSame(canvas.menuScreen, Game.screen());
	}

	@Test
	public void theClockRunsOutAfterFortyMinutes()
	{
		SudokuGameScreen game = newGame();
		// Moves the start back 2399 s, one second short of 40 minutes, so after 300 ms the game is
		// still in play. The next second makes 2400 s and must give state 5.
		game.game.startTime -= 2399 * 1000L;
		Game.sleep(300);
		assertEquals(0, Game.state(game));
		game.game.startTime -= 1000L;
		assertEquals(5, Game.awaitState(game, 5));
	}

	@Test
	public void poundOpensTheTreasuresAndTheirEffectsApply()
	{
		SudokuGameScreen game = newGame();
		Board b = game.game;
		// One each of treasures 0 and 3 is stocked so both can be used. The first, on FIRE, opens
		// the check view; the second takes time off the clock.
		UiRenderer.itemCounts[0] = 1;
		UiRenderer.itemCounts[3] = 1;
		Game.key(Game.POUND);
		assertEquals(1, Game.state(game));
		assertTrue(b.paused);
		Game.key(Game.FIRE);
		assertEquals(3, Game.state(game));
		checkViewShowsEachGivenDigit(game);
		Game.key(Game.FIRE);
		assertEquals(0, Game.state(game));
		assertFalse(b.paused);

		// With 500 s elapsed, RIGHT three times selects treasure 3 and FIRE applies it. Elapsed
		// time must fall to 260 s within 1 s, so 240 s are taken off.
		b.startTime -= 500 * 1000L;
		Game.key(Game.POUND);
		for (int i = 0; i < 3; i++)
		{
			Game.key(Game.RIGHT);
		}
		Game.key(Game.FIRE);
		assertEquals(0, Game.state(game));
		assertEquals(260, (System.currentTimeMillis() - b.startTime) / 1000L, 1);
		// Using each treasure once must use up both counts.
		assertEquals(0, UiRenderer.itemCounts[0] + UiRenderer.itemCounts[3]);
	}

	/** Paints the check view with a digit strip of 24 px glyphs, glyph d all in colour d. */
	static void checkViewShowsEachGivenDigit(SudokuGameScreen game)
	{
		// Builds a 240×24 strip of ten 24 px glyphs. Glyph d is filled with 0x100000 × (d + 1), so
		// digit 5 is 0x600000. A cell's centre pixel then tells which glyph was drawn there.
		Image digits = Image.createImage(240, 24);
		Graphics g = digits.getGraphics();
		for (int d = 0; d < 10; d++)
		{
			g.setColor(0x100000 * (d + 1));
			g.fillRect(d * 24, 0, 24, 24);
		}
		Game.set(game, "digitsImage", digits);
		Image screen = Image.createImage(240, 320);
		game.paint(screen.getGraphics());
		int[] pixel = new int[1];
		for (int i = 0; i < 81; i++)
		{
			Cell cell = game.game.grid.cellAt(i / 9, i % 9);
			if (cell.fixed)
			{
				// Cell i's centre is at x = 12 + column × 24 + 12 and y = 75 + row × 24 + 12. For
				// cell 10 (row 1, column 1) that is (48, 111). Only fixed cells are checked.
				screen.getRGB(pixel, 0, 1, 12 + i % 9 * 24 + 12, 75 + i / 9 * 24 + 12, 1, 1);
				assertEquals(0x100000 * (cell.value + 1), pixel[0] & 0xffffff);
			}
		}
	}

	@Test
	public void theMenuPausesAndQuits()
	{
		SudokuGameScreen game = newGame();
		Game.key(Game.SOFT1);
		assertEquals(2, Game.state(game));
		assertTrue(game.game.paused);
		Game.key(Game.SOFT2);
		assertEquals(0, Game.state(game));
		assertFalse(game.game.paused);
		Game.key(Game.SOFT1);
		// UP from the top wraps to the last item, quit, so FIRE returns to the main menu.
		Game.key(Game.UP);
		Game.key(Game.FIRE);
		assertSame(canvas.menuScreen, Game.screen());
	}
}

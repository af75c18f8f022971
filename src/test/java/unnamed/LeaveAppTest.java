/*
 * Checks that leaving the app through hideNotify parks each kind of scene in state 99 with its
 * music stopped, and that the right soft key brings it back to state 0. The scenes are a
 * treasure-hunt level, a traditional game and the map. All three run in one test on the canvas
 * shared from start, so they happen in that order.
 */
package unnamed;

import static org.junit.Assert.*;

import javax.microedition.media.Player;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Leaving the app (hideNotify) parks a game behind 按右软键继续; the right soft key resumes it.
 */
public class LeaveAppTest
{
	static MainCanvas canvas;

	@BeforeClass
	public static void start()
	{
		canvas = Game.start();
	}

	/**
	 * Runs hideNotify through Game.onUi and then requires that the music player has left STARTED,
	 * so every use of leave also checks that the music stops.
	 */
	static void leave()
	{
		Game.onUi(new Runnable()
		{
			public void run()
			{
				canvas.hideNotify();
			}
		});
		assertTrue(Player.STARTED != canvas.music.player.getState());
	}

	@Test
	public void aParkedGameResumesWithItsClockAndMusic()
	{
		Game.toMap();
		SudokuScreen level = Game.toLevel(1);
		leave();
		assertEquals(99, Game.state(level));
		assertTrue(level.board.paused);
		// The left soft key must not resume the game: only SOFT2 leaves state 99.
		Game.key(Game.SOFT1);
		assertEquals(99, Game.state(level));
		Game.key(Game.SOFT2);
		assertEquals(0, Game.state(level));
		assertFalse(level.board.paused);
		// Resuming the level must also restart the music that leave stopped.
		assertEquals(Player.STARTED, canvas.music.player.getState());

		Game.toMenu();
		// From the main menu, DOWN then FIRE starts a traditional game on canvas.sudokuGameScreen.
		Game.key(Game.DOWN);
		Game.key(Game.FIRE);
		SudokuGameScreen game = canvas.sudokuGameScreen;
		leave();
		assertEquals(99, Game.state(game));
		assertTrue(game.game.paused);
		Game.key(Game.SOFT2);
		assertEquals(0, Game.state(game));
		assertFalse(game.game.paused);

		TreasureScreen map = Game.toMap();
		leave();
		assertEquals(99, Game.state(map));
		Game.key(Game.SOFT2);
		assertEquals(0, Game.state(map));
		assertEquals(Player.STARTED, canvas.music.player.getState());
	}
}

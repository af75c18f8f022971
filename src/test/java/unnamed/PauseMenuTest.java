/*
 * Walks a treasure-hunt level's pause menu, opened with the left soft key, through continue, help,
 * save, load, sound and quit. It checks the screen state, the board's paused flag, the save
 * message and the stored sound volume after each. choose(n) reaches item n by pressing DOWN n
 * times from the top: 1 is help, 2 save, 3 load, 4 sound and 5 quit.
 */
package unnamed;

import static org.junit.Assert.*;

import javax.microedition.lcdui.Display;
import javax.microedition.media.Player;
import javax.microedition.rms.RecordStore;

import org.junit.BeforeClass;
import org.junit.Test;

import Engine.Midlet;

/**
 * The pause menu of a level: continue, help, save, load, sound and quit.
 */
public class PauseMenuTest
{
	static MainCanvas canvas;

	@BeforeClass
	public static void start()
	{
		canvas = Game.start();
	}

	/** Opens the menu with the left soft key and chooses item n. */
	static void choose(int n)
	{
		Game.key(Game.SOFT1);
		for (int i = 0; i < n; i++)
		{
			Game.key(Game.DOWN);
		}
		Game.key(Game.FIRE);
	}

	@Test
	public void theMenuPausesSavesLoadsAndQuits() throws Exception
	{
		Game.toMap();
		SudokuScreen level = Game.toLevel(1);
		Board b = level.board;
		// SOFT1 alone opens the menu in state 2 and pauses the board; FIRE on the top item
		// continues, giving state 0.
		Game.key(Game.SOFT1);
		assertEquals(2, Game.state(level));
		assertTrue(b.paused);
		Game.key(Game.FIRE);
		assertEquals(0, Game.state(level));
		assertFalse(b.paused);

		choose(2);
		assertEquals("游戏保存成功", level.message);
		Game.key(Game.FIRE);
		Game.key(Game.SOFT2);
		// Finds the first empty cell in row-major order. For example, empty = 12 is row 12 / 9 =
		// 1, column 12 % 9 = 3.
		int empty = 0;
		while (0 != b.grid.cellAt(empty / 9, empty % 9).value)
		{
			empty++;
		}
		Game.moveTo(b, empty / 9, empty % 9);
		// Types the cell's solution digit as a key code, so the cell holds a value the earlier
		// save did not have.
		Game.key('0' + b.grid.cellAt(empty / 9, empty % 9).solution);
		// Loading the save made before the digit was typed must bring the cell back to 0 and leave
		// the level in state 0.
		choose(3);
		assertEquals(0, Game.state(level));
		assertEquals(0, level.board.grid.cellAt(empty / 9, empty % 9).value);

		// A store whose record 1 is gone cannot be written: the save says it failed.
		RecordStore rs = RecordStore.openRecordStore("arcadedata", false);
		rs.addRecord(new byte[0], 0, 0);
		rs.deleteRecord(1);
		rs.closeRecordStore();
		choose(2);
		assertEquals("游戏保存失败", level.message);
		Game.key(Game.FIRE);
		Game.key(Game.SOFT2);

		// Item 5, quit, leaves the level for the main menu.
		choose(5);
		assertSame(canvas.menuScreen, Game.screen());
	}

	@Test
	public void theHelpPageReturnsToTheGame()
	{
		Game.toMap();
		SudokuScreen level = Game.toLevel(1);
		choose(1);
		// An empty runnable through Game.onUi comes before the Display is read, so that the help
		// screen set by the menu is current by then.
		Game.onUi(new Runnable() { public void run() { } });
		final HelpScreen help = (HelpScreen) Display.getDisplay(Midlet.instance).getCurrent();
		assertTrue(UiRenderer.helpShown);
		Game.onUi(new Runnable()
		{
			public void run()
			{
				// Invokes the help screen's command with a null Command, which must hand the
				// display back to the canvas.
				help.commandAction(null, help);
			}
		});
		Game.onUi(new Runnable() { public void run() { } });
		assertSame(canvas, Display.getDisplay(Midlet.instance).getCurrent());
		assertFalse(UiRenderer.helpShown);
		// Closing help returns to the pause menu (state 2), not straight to play.
		assertEquals(2, Game.state(level));
	}

	@Test
	public void theSoundSettingMutesAndUnmutes()
	{
		Game.toMap();
		SudokuScreen level = Game.toLevel(1);
		choose(4);
		// Item 4 opens the sound setting in state 7; LEFT then FIRE sets the volume to 0 and
		// returns to the menu.
		assertEquals(7, Game.state(level));
		Game.key(Game.LEFT);
		Game.key(Game.FIRE);
		assertEquals(2, Game.state(level));
		assertEquals(0, UiRenderer.soundVolume);

		// The menu still has the sound item selected, so FIRE reopens the setting.
		Game.key(Game.FIRE);
		assertEquals(7, Game.state(level));
		Game.key(Game.RIGHT);
		// Stopping the music first shows that turning the volume back to 9 restarts playback.
		canvas.music.stop();
		Game.key(Game.FIRE);
		assertEquals(9, UiRenderer.soundVolume);
		assertEquals(Player.STARTED, canvas.music.player.getState());
	}
}

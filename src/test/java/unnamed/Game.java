/*
 * Boots the MIDlet once per JVM in MicroEmulator's headless mode with an in-memory record store,
 * keeps its canvas, and feeds key presses through onUi, which runs each step on the display's
 * event thread and blocks until it has run. The navigation helpers are built from key and read
 * private screen fields by reflection, so tests follow the same paths as a player.
 */
package unnamed;

import java.lang.reflect.Field;

import javax.microedition.lcdui.Display;

import org.microemu.app.Headless;

import Engine.Midlet;

/**
 * Test helper: starts the real MIDlet in MicroEmulator's headless mode, once per JVM, and drives
 * its canvas on the display's event thread, as the phone would.
 */
public final class Game
{
	/**
	 * Raw key codes as MainCanvas.keyPressed receives them; SOFT1 and SOFT2 are the -6 and -7 it
	 * passes through, and POUND is '#'.
	 */
	public static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, SOFT1 = -6, SOFT2 = -7, POUND = 35;

	public static MainCanvas canvas;

	public static MainCanvas start()
	{
		if (canvas == null)
		{
			Headless.main(new String[] { "--rms", "memory", "--appclassloader", "system", "Engine.Midlet" });
			// Waits up to 100 times 100 ms, 10 s, for the MIDlet to create its canvas.
			for (int i = 0; i < 100 && (Midlet.instance == null || Midlet.instance.canvas == null); i++)
			{
				sleep(100);
			}
			canvas = Midlet.instance.canvas;
		}
		return canvas;
	}

	/** Runs r on the display's event thread and waits until it has run. */
	public static void onUi(final Runnable r)
	{
		final Throwable[] failure = new Throwable[1];
		final boolean[] done = new boolean[1];
		Display.getDisplay(Midlet.instance).callSerially(new Runnable()
		{
			public void run()
			{
				try
				{
					r.run();
				}
				catch (Throwable t)
				{
					// Kept and rethrown on the test thread, so an exception on the event thread
					// fails the test instead of being lost.
					failure[0] = t;
				}
				synchronized (done)
				{
					done[0] = true;
					done.notifyAll();
				}
			}
		});
		synchronized (done)
		{
			// The loop guards against spurious wakeups; there is no timeout, so a blocked event
			// thread blocks the test.
			while (!done[0])
			{
				try
				{
					done.wait();
				}
				catch (InterruptedException e)
				{
				}
			}
		}
		if (failure[0] != null)
		{
			throw new RuntimeException(failure[0]);
		}
	}

	public static void key(final int k)
	{
		onUi(new Runnable()
		{
			public void run()
			{
				canvas.keyPressed(k);
			}
		});
	}

	/** The main menu, its first item selected. */
	public static void toMenu()
	{
		onUi(new Runnable()
		{
			public void run()
			{
				canvas.setScreen(canvas.menuScreen);
				canvas.menuScreen.resetState();
			}
		});
	}

	/** From the main menu into a new treasure hunt, through its story to the map. */
	public static TreasureScreen toMap()
	{
		toMenu();
		key(FIRE);
		// At most 20 presses to get through the story until the treasure screen is in state 0.
		for (int i = 0; i < 20 && state(canvas.treasureScreen) != 0; i++)
		{
			key(FIRE);
		}
		return canvas.treasureScreen;
	}

	/** From the map through a place's dialogue into its level. */
	public static SudokuScreen toLevel(int place)
	{
		// No limit: a place the cursor never reaches loops for ever.
		while (((Integer) get(canvas.treasureScreen, "selectedIndex")).intValue() != place)
		{
			key(RIGHT);
		}
		for (int i = 0; i < 20 && screen() != canvas.sudokuScreen; i++)
		{
			key(FIRE);
		}
		return canvas.sudokuScreen;
	}

	public static GameScreen screen()
	{
		return (GameScreen) get(canvas, "screen");
	}

	public static Object get(Object o, String name)
	{
		try
		{
			// getDeclaredField looks only at the object's own class, so the field must be declared
			// there and not in a superclass.
			Field f = o.getClass().getDeclaredField(name);
			f.setAccessible(true);
			return f.get(o);
		}
		catch (Exception e)
		{
			throw new RuntimeException(e);
		}
	}

	public static void set(Object o, String name, Object value)
	{
		try
		{
			Field f = o.getClass().getDeclaredField(name);
			f.setAccessible(true);
			f.set(o, value);
		}
		catch (Exception e)
		{
			throw new RuntimeException(e);
		}
	}

	public static int state(GameScreen s)
	{
		return ((Integer) get(s, "state")).intValue();
	}

	/** Waits for the frames to bring s to state; gives its state at the end. */
	public static int awaitState(GameScreen s, int state)
	{
		// Polls up to 50 times 100 ms, 5 s, and returns the state reached, matched or not.
		for (int i = 0; i < 50 && state(s) != state; i++)
		{
			sleep(100);
		}
		return state(s);
	}

	/** Moves the cursor with the arrow keys onto (row, col). */
	public static void moveTo(Board b, int row, int col)
	{
		// Each arrow is expected to move one step; rows are set before columns.
		while (b.cursorRow != row)
		{
			key(b.cursorRow < row ? DOWN : UP);
		}
		while (b.cursorCol != col)
		{
			key(b.cursorCol < col ? RIGHT : LEFT);
		}
	}

	/** Types every missing digit of the board with the keys. */
	public static void solve(Board b)
	{
		for (int row = 0; row < 9; row++)
		{
			for (int col = 0; col < 9; col++)
			{
				Cell cell = b.grid.cellAt(row, col);
				// Given cells always equal their solution, so only cells still wrong or empty are
				// typed.
				if (cell.value != cell.solution)
				{
					moveTo(b, row, col);
					key('0' + cell.solution);
				}
			}
		}
	}

	public static void sleep(long ms)
	{
		try
		{
			Thread.sleep(ms);
		}
		catch (InterruptedException e)
		{
		}
	}
}

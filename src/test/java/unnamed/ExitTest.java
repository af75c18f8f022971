/*
 * Selects the last menu item by wrapping up from the first and presses fire on the event thread;
 * the asserts expect the exit to clear the MIDlet instance, its canvas and the frame thread.
 */
package unnamed;

import static org.junit.Assert.*;

import org.junit.Test;

import Engine.Midlet;

/**
 * 退出游戏 in the main menu ends the MIDlet.
 */
public class ExitTest
{
	@Test
	public void exitEndsTheMidlet()
	{
		final MainCanvas canvas = Game.start();
		final Midlet midlet = Midlet.instance;
		Game.toMenu();
		Game.key(Game.UP);
		Game.onUi(new Runnable()
		{
			public void run()
			{
				canvas.keyPressed(Game.FIRE);
			}
		});
		assertNull(Midlet.instance);
		assertNull(midlet.canvas);
		assertNull(Game.get(canvas, "thread"));
	}
}

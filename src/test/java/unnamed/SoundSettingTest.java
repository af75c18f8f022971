/*
 * Turns sound off from a traditional game's pause menu, then resets the static volume to 9 and
 * builds a new MainCanvas. The test passes only if that constructor reads the stored setting back
 * as 0.
 */
package unnamed;

import static org.junit.Assert.*;

import org.junit.Test;

import Engine.Midlet;

/**
 * The sound setting is saved in record store avgSound and read again at the next start.
 */
public class SoundSettingTest
{
	@Test
	public void soundOffIsKeptForTheNextStart()
	{
		MainCanvas canvas = Game.start();
		assertEquals(9, UiRenderer.soundVolume);
		Game.toMenu();
		Game.key(Game.DOWN);
		Game.key(Game.FIRE);
		Game.key(Game.SOFT1);
		// In this menu, UP from the top item wraps to the bottom, so two presses land on the sound
		// item, one above quit.
		Game.key(Game.UP);
		Game.key(Game.UP);
		Game.key(Game.FIRE);
		assertEquals(7, Game.state(canvas.sudokuGameScreen));
		Game.key(Game.LEFT);
		Game.key(Game.FIRE);

		UiRenderer.soundVolume = 9;
		Game.onUi(new Runnable()
		{
			public void run()
			{
				new MainCanvas(Midlet.instance);
			}
		});
		assertEquals(0, UiRenderer.soundVolume);
	}
}

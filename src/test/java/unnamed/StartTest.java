/*
 * Starting the MIDlet must show the main menu with the music playing and a sound control present.
 */
package unnamed;

import static org.junit.Assert.*;

import javax.microedition.media.Player;

import org.junit.Test;

public class StartTest
{
	@Test
	public void theMidletOpensTheMainMenuWithMusic()
	{
		MainCanvas canvas = Game.start();
		// An empty runnable through Game.onUi runs before the screen and player state are read.
		Game.onUi(new Runnable() { public void run() { } });
		assertSame(canvas.menuScreen, Game.screen());
		assertEquals(Player.STARTED, canvas.music.player.getState());
		assertNotNull(canvas.music.soundControl);
	}
}

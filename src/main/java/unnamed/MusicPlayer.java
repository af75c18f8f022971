/*
 * Wraps a single MMAPI Player built from a MIDI resource; a failure while creating it is printed
 * and leaves player null, so later stop and play end in their catch blocks.
 */
package unnamed;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

/**
 * The game's music: one MIDI player for /res/music0.mid, and its volume control.
 */
public final class MusicPlayer
{
	public VolumeControl soundControl;
	Player player;

	public MusicPlayer()
	{
		try
		{
			this.player = Manager.createPlayer(getClass().getResourceAsStream("/res/music0.mid"), "audio/midi");
			this.player.realize();
			// May be null when the player offers no volume control.
			this.soundControl = (VolumeControl) this.player.getControl("VolumeControl");
		}
		catch (Exception e)
		{
			System.out.println("create music error " + e.toString());
		}
	}

	/** Stops the music. */
	public final void stop()
	{
		try
		{
			this.player.stop();
		}
		catch (Exception e)
		{
		}
	}

	/** Starts the music, track 0 (the only one), played loop times; -1 loops it for ever. */
	public final void play(int track, int loop)
	{
		try
		{
			// MMAPI allows setLoopCount only on a player that is not started, so it is stopped
			// first.
			this.player.stop();
			this.player.setLoopCount(loop);
			this.player.start();
		}
		catch (Exception e)
		{
			System.out.println("play music error " + e.toString());
		}
	}
}

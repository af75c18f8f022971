/*
 * The MIDlet's canvas owns the four screens and the music, and forwards paint, keys and show/hide
 * to whichever screen setScreen made current. A background thread posts a frame to the midlet
 * about every 100 ms; each frame updates the current screen and asks for a repaint. Screens reach
 * one another through the canvas fields set in the constructor.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

import Engine.Midlet;

/**
 * The one full-screen canvas. It makes the screens, shows one at a time, hands it the keys and
 * runs its frames.
 */
public final class MainCanvas extends Canvas implements Runnable
{
	public MusicPlayer music;
	public MenuScreen menuScreen;
	public TreasureScreen treasureScreen;
	public SudokuScreen sudokuScreen;
	public SudokuGameScreen sudokuGameScreen;

	private Midlet midlet;
	private GameScreen screen = null;
	private Thread thread = null;

	/**
	 * One frame of the current screen. It runs on the display's event thread, so frames, keys and
	 * paint never overlap.
	 */
	private Runnable frame = new Runnable()
	{
		public void run()
		{
			screen.update();
			repaint();
		}
	};

	public MainCanvas(Midlet midlet)
	{
		setFullScreenMode(true);
		this.midlet = midlet;
		this.music = new MusicPlayer();
		// The music player must exist before the sound setting is applied to it.
		UiRenderer.loadSoundSetting(this.music);
		this.menuScreen = new MenuScreen();
		this.menuScreen.canvas = this;
		this.treasureScreen = new TreasureScreen();
		this.treasureScreen.canvas = this;
		this.sudokuScreen = new SudokuScreen();
		this.sudokuScreen.canvas = this;
		this.sudokuGameScreen = new SudokuGameScreen();
		this.sudokuGameScreen.canvas = this;
		// screen is still null here, so nothing is released.
		this.setScreen(this.menuScreen);
		this.music.play(0, -1);
	}

	public final void start()
	{
		this.thread = new Thread(this);
		this.thread.start();
	}

	public final void stop()
	{
		// Clearing thread ends the run loop after its current sleep.
		this.thread = null;
	}

	/** Hands a frame to the event thread about every 100 ms, until stop. */
	public final void run()
	{
		while (this.thread == Thread.currentThread())
		{
			this.midlet.postToUi(this.frame);
			try
			{
				Thread.sleep(100L);
			}
			catch (InterruptedException e)
			{
			}
		}
	}

	public final void setScreen(GameScreen s)
	{
		if (this.screen != null)
		{
			// The old screen is deactivated and its images freed before the new one loads its own.
			this.screen.setActive(false);
			this.screen.releaseImages();
		}
		this.screen = s;
		s.loadImages();
		s.setActive(true);
	}

	protected final void paint(Graphics g)
	{
		g.setClip(0, 0, 240, 320);
		this.screen.paint(g);
	}

	/** The screen reads the soft keys as they are and every other key as its game action. */
	protected final void keyPressed(int key)
	{
		// gameAction is set first because onKey reads it; -6 stays raw, which is the code
		// MenuScreen matches for the left soft key.
		this.screen.gameAction = (-6 == key || -7 == key) ? key : getGameAction(key);
		this.screen.onKey(key);
	}

	public final void showNotify()
	{
		this.screen.showNotify();
	}

	public final void hideNotify()
	{
		this.screen.hideNotify();
	}
}

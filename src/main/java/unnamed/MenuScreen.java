/*
 * The main menu keeps a selection over ITEMS, moves it with up and down, and on fire or the left
 * soft key switches the canvas to the chosen screen. The continue items first try to load a save;
 * without one, noSave shows StageData.messages[0] until the next key.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

import Engine.Midlet;

/**
 * The main menu: both games, new or saved, and the way out.
 */
public final class MenuScreen extends GameScreen
{
	private static final String[] ITEMS = { "寻宝模式", "传统数独", "继续寻宝", "继续数独", "退出游戏" };

	private int selected = 0;
	/** Set when a saved game was asked for and there is none; the next key clears it. */
	private boolean noSave = false;

	public final void resetState()
	{
		this.selected = 0;
		this.noSave = false;
	}

	public final void loadImages()
	{
	}

	public final void releaseImages()
	{
	}

	public final void paint(Graphics g)
	{
		UiRenderer.fillBackground(g, 0);
		UiRenderer.drawMenuList(g, ITEMS, this.selected);
		if (this.noSave)
		{
			UiRenderer.drawMenuItem(g, StageData.messages[0], 0);
		}
	}

	public final void onKey(int key)
	{
		if (this.noSave)
		{
			this.noSave = false;
			return;
		}
		// 1, 6 and 8 are Canvas.UP, DOWN and FIRE; -6 is the raw left soft key passed through by
		// MainCanvas.
		switch (this.gameAction)
		{
		case 1:
			// Adding the length before % wraps up from item 0 to the last item, 4.
			this.selected = (this.selected + ITEMS.length - 1) % ITEMS.length;
			break;
		case 6:
			this.selected = (this.selected + 1) % ITEMS.length;
			break;
		case -6:
		case 8:
			this.choose();
			break;
		}
	}

	private void choose()
	{
		// Cases follow the order of ITEMS.
		switch (this.selected)
		{
		case 0:
			UiRenderer.newHunt = true;
			super.canvas.setScreen(super.canvas.treasureScreen);
			super.canvas.treasureScreen.startIntro();
			break;
		case 1:
			super.canvas.sudokuGameScreen.newGame = true;
			super.canvas.setScreen(super.canvas.sudokuGameScreen);
			break;
		case 2:
			// The hunt screen loads its save before it is shown; when that fails the menu stays
			// and shows the notice.
			if (super.canvas.sudokuScreen.loadGame())
			{
				UiRenderer.newHunt = false;
				super.canvas.sudokuScreen.freshStart = false;
				super.canvas.setScreen(super.canvas.sudokuScreen);
			}
			else
			{
				this.noSave = true;
			}
			break;
		case 3:
			if (SudokuGameScreen.loadGame())
			{
				super.canvas.sudokuGameScreen.newGame = false;
				super.canvas.setScreen(super.canvas.sudokuGameScreen);
			}
			else
			{
				this.noSave = true;
			}
			break;
		case 4:
			Midlet.instance.shutdown();
			break;
		}
	}
}

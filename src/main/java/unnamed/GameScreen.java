/*
 * Base for each screen that MainCanvas runs: subclasses must load, release and paint their images,
 * while the update, key, activation and visibility hooks default to doing nothing.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public abstract class GameScreen
{
	public MainCanvas canvas;
	public byte pendingAction;
	public int gameAction;
	
	public GameScreen()
	{
		pendingAction = -1;
	}
	
	public abstract void loadImages();

	public void update()
	{
	}
	
	public abstract void releaseImages();

	public void hideNotify()
	{
	}
	
	public void onKey(int state)
	{
	}
	
	public static boolean isLocked()
	{
		return false;
	}
	
	public void setActive(boolean value)
	{
	}
	
	public abstract void paint(Graphics g);
	
	public void showNotify()
	{
	}
}

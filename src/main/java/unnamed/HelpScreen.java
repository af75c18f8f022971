/*
 * A Form holding the help text and a single back command; any command puts the given MainCanvas
 * back on the display.
 */
package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;

import Engine.Midlet;

/**
 * The help page: the rules and the keys, and 返回 back to the game.
 */
public final class HelpScreen extends Form implements CommandListener
{
	private MainCanvas canvas;

	public HelpScreen(MainCanvas canvas, boolean fromGame)
	{
		super("游戏帮助");
		this.canvas = canvas;
		append("规则：在每行、每列和每个3x3的宫里填入1到9，不能重复。填满且全对即过关，超时则失败。\n"
				+ "寻宝模式：在地图上选择地点，解开那里的数独赢得现金并开启下一个地点；在商店用现金购买宝物。\n"
				+ "按键：方向键移动光标，数字键1-9填数，0清除，#键使用宝物，左软键打开菜单，右软键返回。");
		// The only command, so commandAction does not need to look at c.
		addCommand(new Command("返回", Command.BACK, 1));
		setCommandListener(this);
	}

	public void commandAction(Command c, Displayable d)
	{
		// The canvas shows again, and its showNotify starts the music again.
		Display.getDisplay(Midlet.instance).setCurrent(this.canvas);
	}
}

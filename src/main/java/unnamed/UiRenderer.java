/*
 * Holds game-wide static state (cash and per-level tables, unlock flags, item counts, sound
 * volume, pause flag) and static helpers that draw UI on a fixed 240x320 screen. Menus, menu items
 * and the sound box all use drawBox for their framed background. The sound volume is kept as a
 * single int in record 1 of the "avgSound" record store: loadSoundSetting reads it into
 * soundVolume and applies it to the player's sound control, and saveSoundSetting writes the
 * current value back. The timer and cursor helpers are meant to be called once per frame.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreNotFoundException;

public final class UiRenderer {

	/** 现金 **/
	public static int cash = 100;

	/**
	 * Each place's cash and the reward for winning its level, computed once at class load from
	 * cash, so later changes to cash do not update these arrays; with 100 levelCash holds
	 * 0,100,150,180,220,260.
	 */
	public static int[] levelCash = { 0, (int) (1 * cash),
			(int) (1.5 * cash), (int) (1.8 * cash),
			(int) (2.2 * cash), (int) (2.6 * cash) };

	/**
	 * Rewards are also fixed at class load; with cash 100 they are 0,40,60,80,100,120.
	 */
	public static int[] levelRewards = { 0, (int) (0.4 * cash),
			(int) (0.6 * cash), (int) (0.8 * cash),
			(int) (1.0 * cash), (int) (1.2 * cash) };

	private static int[] steps = { 0, (int) (0.2 * cash),
			(int) (0.3 * cash), (int) (0.4 * cash),
			(int) (0.45 * cash), (int) (0.5 * cash) };

	public static boolean[] unlocked = { true, true, false, false, false, false };

	/**
	 * Restores the starting state, in which only the first two places are unlocked.
	 */
	public static void initUnlocked() {

		for (int i = 0; i < unlocked.length; i++) {

			if (i < 2)
				unlocked[i] = true;
			else
				unlocked[i] = false;

		}

	}

	public static int itemCounts[] = { 0, 0, 0, 0, 0, 0, 0, 0, 0 };

	public static int blinkCounter = 0;

	public static boolean newHunt = true;

	public static boolean helpShown = false;

	public static Scene currentScene = null;

	public static boolean musicEnabled = true;

	// 传统数独的难度：多挖去的格数
	public static int difficulty = 1;

	// 游戏暂停标志
	public static boolean paused = false;


	
	/**
	 * 用指定的颜色填充背景
	 * 
	 * @param g
	 * @param color
	 */
	public static void fillBackground(Graphics g, int color) {
		g.setColor(color);
		g.fillRect(0, 0, 240, 320);

	}

	/**
	 * 加载图片资源
	 * 
	 * @param name
	 * @return
	 */
	public static Image loadImage(String name) {
		Image image = null;
		try {
			// Images come from the 240x320 resource folder; on any failure the error is printed
			// and null is returned, so callers must handle a missing image.
			image = Image.createImage("/res/240320/" + name);
		} catch (Exception e) {
			System.out.println("create image " + name + " error.");
		}
		return image;
	}

	/**
	 * 绘制多项菜单
	 * 
	 * @param g
	 * @param list
	 *            菜单列表
	 * @param selected
	 *            当前选中的项
	 */
	public static void drawMenuList(Graphics g, String[] list, int selected) {
		g.setColor(255, 255, 255);
		int cnt = list.length;
		int boxW = 90;
		// The height is 16 px per item, a 2 px gap above, between and below the items, and 6 px of
		// frame. For 3 items that is 48+8+6=62, and the box is centred at x (240-90)/2=75.
		int boxH = 16 * cnt + 2 * (cnt + 1) + 6;
		int bx = (240 - boxW) / 2;
		int by = (320 - boxH) / 2;
		// 外框
		drawBox(g, bx, by, boxW, boxH);
		// 选中项
		int itemH = 16 + 2;
		g.setColor(0x99, 0x99, 0x99);
		// The highlight moves down 18 px per index, so selected must be between 0 and cnt-1 to
		// stay inside the box.
		g.fillRect(bx + 4, by + 4 + (selected - 0) * itemH, boxW - 8, itemH);
		g.setColor(255, 255, 255);
		// 作列表
		for (int i = 0; i < cnt; i++) {
			g.drawString(list[i + 0], bx + boxW / 2, by + 5 + i * itemH,
					Graphics.HCENTER | Graphics.TOP);
		}
	}

	/**
	 * 
	 * @param g
	 * @param str
	 *            menu本身的文本
	 * @param selected
	 *            当前文本是否被选中
	 */
	public static void drawMenuItem(Graphics g, String str, int selected) {
		g.setColor(255, 255, 255);
		int cnt = 1;
		// The width assumes 16 px per character; a two-character label gives textW 32, boxW 42 and
		// bx 99.
		int textW = 16 * str.length();
		int boxW = textW + 4 + 6;
		int boxH = 16 * cnt + 2 * (cnt + 1) + 6;
		int bx = (240 - boxW) / 2;
		int by = (320 - boxH) / 2;
		// 外框
		drawBox(g, bx, by, boxW, boxH);
		// 选中项
		int itemH = 16 + 2;
		g.setColor(0x99, 0x99, 0x99);
		// The highlight is always drawn, and selected only shifts it by 18 px per unit, so 0
		// places it over the text.
		g.fillRect(bx + 4, by + 4 + (selected - 0) * itemH, textW + 2, itemH);
		g.setColor(255, 255, 255);
		// 作列表
		for (int i = 0; i < cnt; i++) {
			g.drawString(str, bx + boxW / 2, by + 5 + i * itemH,
					Graphics.HCENTER | Graphics.TOP);
		}
	}


	/**
	 * 边框
	 * 
	 * @param g
	 * @param bx
	 *            x
	 * @param by
	 *            y
	 * @param boxW
	 *            w
	 * @param boxH
	 *            h
	 */
	public static void drawBox(Graphics g, int bx, int by, int boxW, int boxH) {
		// 内底色
		g.setColor(0xAD, 0x61, 0x73);
		g.fillRect(bx, by, boxW, boxH);
		// 边线
		g.setColor(0x44, 0x44, 0x44);
		// Two dark outlines, the outer one and one inset by 2, enclose a light inner line, which
		// gives a 3 px bevelled frame.
		g.drawRect(bx, by, boxW - 1, boxH - 1);
		g.drawRect(bx + 2, by + 2, boxW - 5, boxH - 5);
		// 内线
		g.setColor(0x99, 0x99, 0x99);
		g.drawRect(bx + 1, by + 1, boxW - 3, boxH - 3);
	}

	public static int soundVolume = 9;

	/** 绘制声音设置框 **/
	public static void drawSoundSettings(Graphics g, int centerX, int centerY) {
		int w = 110, h = 44;
		int x = centerX - w / 2, y = centerY - h / 2;
		drawBox(g, x, y, w, h);
		int itemH = 16;
		g.setColor(0x44, 0x44, 0x44);
		// soundVolume/9 is integer division, so 0 to 8 leave the dark knob on the left under "关"
		// and 9 moves it 52 px (w-58) right under "开".
		g.fillRect(x + 3 + soundVolume / 9 * (w - 58) + 4, y + h - itemH - 6,
				itemH * 2 + 12, itemH + 2);
		g.setColor(255, 255, 255);
		// The title is centred on x 120, the middle of the screen, whatever centerX is.
		g.drawString("声音设置", 120, y + 5, Graphics.HCENTER | Graphics.TOP);
		g.drawString("关", x + 9 * 2, y + itemH + 7, Graphics.LEFT
				| Graphics.TOP);
		g.drawString("开", x + w - 9 * 2, y + itemH + 7, Graphics.RIGHT
				| Graphics.TOP);
	}


	/**
	 * 初始化音量
	 * 
	 * @param om
	 */
	public static void loadSoundSetting(MusicPlayer om) {
		try {
			// The store is opened without creating it, so a missing store falls to the not-found
			// branch, which only applies the current volume; any other error is ignored and leaves
			// the volume as it was.
			RecordStore rms = RecordStore
					.openRecordStore("avgSound", false);

			byte[] rec = rms.getRecord(1);

			rms.closeRecordStore();

			if (rec != null) {
				ByteArrayInputStream bais = new ByteArrayInputStream(rec);
				DataInputStream dis = new DataInputStream(bais);
				int vol = dis.readInt();
				soundVolume = vol;
				System.out.println("soundvol=" + soundVolume);
				if (soundVolume <= 0) {
					om.soundControl.setMute(true);
				} else {
					om.soundControl.setMute(false);
				}
				// Volume 0..9 becomes level 0..90 on the control.
				om.soundControl.setLevel(soundVolume * 10);

				dis.close();
				bais.close();
			}
		} catch (RecordStoreNotFoundException e) {
			// 没有存档时使用当前音量
			om.soundControl.setLevel(soundVolume * 10);
		} catch (Exception e) {

		}
	}

	/**
	 * 保存音量
	 */
	public static void saveSoundSetting() {
		try {
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			DataOutputStream dos = new DataOutputStream(baos);
			// 音量
			dos.writeInt(soundVolume);
			byte[] rec = baos.toByteArray();

			RecordStore rms = RecordStore.openRecordStore(
					"avgSound", true);
			// The first save adds the record, which gets ID 1 in a new store; later saves
			// overwrite record 1, which is the record that load reads.
			if (rms.getNumRecords() == 0)
				rms.addRecord(rec, 0, rec.length);
			else
				rms.setRecord(1, rec, 0, rec.length);
			rms.closeRecordStore();

			System.gc();
		} catch (Exception ex) {
			System.out.println("saveSoundSetting() error.");
			ex.printStackTrace();
		}
	}

	/** 绘制计时器 **/
	public static void drawTimer(Graphics g, Image image, long seconds, int x,
			int y) {
		// The seconds are split into minutes and seconds, so 125 gives 2 and 5.
		int min = (int) seconds / 60;
		int sec = (int) seconds % 60;

		// The clip is reset to the full screen before drawing, so a clip left by earlier drawing
		// does not cut off the digits or the colon.
		g.setClip(0, 0, 240, 320);
		Draw.drawDigit(g, image, min, x, y, 2, 4);

		g.setClip(0, 0, 240, 320);
		g.setColor(0);

		// The colon sits 15 px right of the minutes: two 3x3 black squares 4 px apart, each with a
		// 1x1 white centre.
		int x2 = x + 11 * 1 + 4;
		int y2 = y + 0;

		g.fillRect(x2 + 0, y2 + 0, 6 / 2, 6 / 2);
		g.fillRect(x2 + 0, y2 + 4, 6 / 2, 6 / 2);

		g.setColor(0xffffff);

		g.fillRect(x2 + 0 + 6 / 6, y2 + 0 + 6 / 6, 6 / 6, 6 / 6);
		g.fillRect(x2 + 0 + 6 / 6, y2 + 4 + 6 / 6, 6 / 6, 6 / 6);

		Draw.drawDigit(g, image, sec, x2 + 4, y, 2, 4);
	}

	/** 绘制闪烁光标 **/
	public static void drawBlinkCursor(Graphics g, int cursorX, int cursorY) {
		int h = 4;
		// blinkCounter is shared and goes up once per call, so the small red right-pointing
		// triangle appears only on even calls, which makes it blink every other frame.
		if (0 == (++blinkCounter) % 2) {
			g.setColor(0xff, 0, 0);
			g.drawLine(cursorX, cursorY, cursorX + h / 2, cursorY + h / 2);
			g.drawLine(cursorX, cursorY, cursorX, cursorY + h);
			g.drawLine(cursorX, cursorY + h, cursorX + h / 2, cursorY + h / 2);
		}
	}
}

/*
 * Runs the treasure-hunt hub: a map of six locations, the opening story, paged region text and an
 * item shop, with paint choosing what to draw from the state field. onKey reads gameAction and
 * moves between these states. From the map it can return to the menu screen, and once a region's
 * texts are done it passes that region to the canvas's sudoku screen as its level. Images come
 * from loadImages and must be loaded before startIntro or paint, since both read them. Funds and
 * item counts live in static UiRenderer fields, so purchases made here are still there on other
 * screens. hideNotify parks the view in the pause state, and only the -7 key leaves it.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Drives the map, story, region text and shop views through one state field. State 99 is the
 * pause overlay, and savedState holds the view to return to.
 */
public final class TreasureScreen extends GameScreen
{	
	/**
	 * Written only by hideNotify and read when the pause state is left.
	 */
	public int savedState = 0;
	/*
		0 - Map
		1 - Story
		2 - MapText
		3 - Treasures
	*/
	
	private Image headerImage = null;
	private Image panelImage = null;
	private Image backgroundImage = null;
	private Image mapCursorImage = null;
	private Image portraitImage = null;
	private Image treasureIcons = null;
	private Image treasureCursorImage = null;
	private Image fontImage = null;
	private Image mapTextImage = null;
	private Image treasureNameImage = null;
	private Image treasureBoxImage = null;
	private Image buttonTextImage = null;

	/**
	 * Map location in 0..5; 0 opens the shop, and the other locations lead to region text and then
	 * the sudoku screen.
	 */
	private int selectedIndex = 0;
	/**
	 * Page within the current wrapped text; story pages hold four lines, region text pages three
	 * and shop header pages two.
	 */
	private int pageIndex = 0;
	/**
	 * Entry of StageData.regionTexts[regionIndex] being shown; each entry is wrapped and paged on
	 * its own.
	 */
	private int textIndex;
	private int regionIndex;
	private int frameCounter = 0;
	/**
	 * Shop item in 0..8, laid out as a row of six and a row of three.
	 */
	private int itemIndex = 0;
	private int state = 1;
	/**
	 * Vertical cursor offset in -3..3 pixels, recomputed by update only while the map is shown.
	 */
	private int bobOffset;
	private int cursorX;
	private int cursorY;


	/**
	 * Wrapped lines of the current region text or shop header; storyLines holds the wrapped intro
	 * and itemDescLines the selected item's description.
	 */
	private Vector descLines		;
	private Vector storyLines		;
	private Vector itemDescLines	;

	
	public TreasureScreen()
	{
		super();	
		this.selectedIndex = 0;
		this.itemIndex = 0;
		// The cursor here sits on the raw location point with no centering; startIntro recomputes
		// it once images are loaded.
		this.cursorX =  StageData.cursorXs[this.selectedIndex];
		this.cursorY =  StageData.cursorYs[this.selectedIndex];
		this.bobOffset = 0;
		this.frameCounter = 0;
		this.regionIndex = 0;
		this.textIndex = 0;
		this.storyLines = null;
		this.descLines = null;
		this.itemDescLines = null;
	}
		
	/**
	 * If UiRenderer.newHunt is set, funds are reset to 100 and every item count to zero, and the
	 * story is shown. The flag is then cleared, so the next call opens the map directly.
	 */
	public final void startIntro()
	{
        if(UiRenderer.newHunt){
            UiRenderer.cash = 100;
            for (int i = 0;i < UiRenderer.itemCounts.length				; i++) {
                UiRenderer.itemCounts   [i] = 0;
            }
            this.state = 1;
            // Wrapped to 160 pixels, the width of the story box that paintStory fills.
            this.storyLines = Draw.wrapText("我叫智野，是名自信并且机智过人的高中生。前些日子闲逛在公园与“澄云”学院一个叫小陵的可爱女孩玩一种她们院校非常风靡的数字游戏，可惜最后没有解出其中的奥妙觉得非常尴尬。通过几天的努力，我终于掌握些诀窍。于是决定去小陵的学校“澄云”这所传言美女云集但校规森严的女子高等院校去会会那帮高傲的女孩们。在这所院校商店大叔的帮助下，我以送货员的身分成功的潜入进来，开始了猎捕行动。",160,"");
            UiRenderer.newHunt = false;
            UiRenderer.initUnlocked();
        } else {
            this.state = 0;
        }
		this.pageIndex = 0;
		this.selectedIndex = 0;
		this.itemIndex = 0;
		// Reads mapCursorImage, so loadImages must already have run; the cursor is centred on the
		// location point, e.g. a 20-wide cursor at x 100 is drawn from x 90.
		this.cursorX =  StageData.cursorXs[this.selectedIndex] - this.mapCursorImage.getWidth() / 2;
		this.cursorY =  StageData.cursorYs[this.selectedIndex] - this.mapCursorImage.getHeight() / 2;
		this.textIndex = 0;
		this.bobOffset = 0;
		this.frameCounter = 0;
	}

	public final void loadImages()
	{
		this.headerImage = UiRenderer.loadImage("db2.png");
		this.panelImage = UiRenderer.loadImage("db3.png");
		this.backgroundImage = UiRenderer.loadImage("map_back.png");
		this.mapCursorImage = UiRenderer.loadImage("map_cursor.png");
		this.portraitImage = UiRenderer.loadImage("portrait_small.png");
		this.treasureIcons = UiRenderer.loadImage("treasures.png");
		this.treasureCursorImage = UiRenderer.loadImage("treasure_cursor.png");
		this.fontImage = UiRenderer.loadImage("ascii.png");
		this.mapTextImage = UiRenderer.loadImage("map_text.png");
		this.treasureBoxImage = UiRenderer.loadImage("treasure_box.png");
		this.treasureNameImage = UiRenderer.loadImage("treasurename.png");
		this.buttonTextImage = UiRenderer.loadImage("button_text.png");
	}

	public final void update()
	{
		this.frameCounter++;
		// Wrapping keeps frameCounter non-negative, so the modulo in the map case stays in 0..12.
		if (this.frameCounter > 65536)
		{
			this.frameCounter = 0;
		}
		switch (this.state)
		{
		case 0: 
			// Folding values above 6 back down turns 0..12 into a 0..6..0 triangle, and
			// subtracting 3 makes the bob swing from -3 to 3; e.g. frame 9 gives phase 9, folded
			// to 3, offset 0.
			int phase = this.frameCounter % 13;
			if (phase > 6) { phase = 12 - phase; }
			this.bobOffset = phase - 3;
			break;
		}
	}
	
	public final void releaseImages()
	{
		this.headerImage = null;
		this.panelImage = null;
		this.backgroundImage = null;
		this.mapCursorImage = null;
		this.portraitImage = null;
		this.treasureIcons = null;
		this.treasureCursorImage = null;
		this.fontImage = null;
		this.mapTextImage = null;
		this.treasureNameImage = null;
		this.treasureBoxImage = null;
		this.buttonTextImage = null;
	}
		
	public final void setSelectedIndex(int index)
	{
		this.selectedIndex = index;
		// Offsets are fixed at 10 and 12 here, while onKey and startIntro subtract half the cursor
		// image's size instead.
		this.cursorX =  StageData.cursorXs[this.selectedIndex] - 10;
		this.cursorY =  StageData.cursorYs[this.selectedIndex] - 12;
	}

	/**
	 * Paints a region text entry: a box whose height on screen follows the speaker index of the
	 * entry, three wrapped lines of the current page, a blinking cursor under the box and, except
	 * for the notice, a portrait.
	 */
	private void paintChoices(Graphics g)
	{
		Draw.drawRegion(g, this.backgroundImage, 0, 0, 0, 0, 240, 320);
		int textX;
		int titleY;
		int choiceIndex;
		// region 6 is the "level too low" notice, shown without a portrait
		if (6 == this.regionIndex)
		{
			choiceIndex = -1;
		}
		else
		{
			choiceIndex = StageData.optionIndices[this.regionIndex][this.textIndex];
		}
		int previewX = 0;
		int previewY = 0;
		g.setClip(0, 0, 240, 320);
		// The notice box sits mid-screen at y 139 with text at x 46; speaker 0 puts the box low at
		// 215 and any other speaker high at 55, with text at x 89 leaving room for the 43-pixel
		// portrait drawn at x 43.
		switch (choiceIndex)
		{
		case -1: 
			titleY = 139;
			textX = 46;
			g.setColor(11362675);
			g.fillRect(43, 139, 155, 38);
			break;
		case 0: 
			titleY = 215;
			textX = 89;
			g.setColor(11362675);
			g.fillRect(43, 215, 155, 38);
			break;
		default: 
			titleY = 55;
			textX = 89;
			g.setColor(11362675);
			g.fillRect(43, 55, 155, 38);
		}
		Draw.drawTiled(g, this.headerImage, 43, titleY, 155, 38, Draw.fillMode);
		g.setClip(0, 0, 240, 320);
		g.setColor(255, 255, 255);


		int lineCount = this.descLines.size();
		String text;
		for (int lineIndex = this.pageIndex * 3; lineIndex < (this.pageIndex + 1) * 3; lineIndex++)
		{
			try
			{
				// The last page may be short, so indices past the end are skipped.
				if (lineIndex < lineCount)
				{
					text = (String)this.descLines.elementAt(lineIndex);
					g.setColor(255, 255, 255);
					g.drawString(text, textX, titleY - 5 + (lineIndex - this.pageIndex * 3) * 16, 20);
				}
			}
			catch (Exception e) { System.out.println(e.toString()); }
		}
		UiRenderer.drawBlinkCursor(g, 200, titleY + 38 + 2);
		if (-1 != choiceIndex)
		{
			// Portrait frames are 43 pixels wide and side by side, picked by speaker index.
			Draw.drawRegion(g, this.portraitImage, 43, titleY, choiceIndex * 43, 0, 43, 45);
		}
	}

	/**
	 * Paints the shop: header text beside the shopkeeper frame taken from x 258 of the portrait
	 * strip, a grid of nine item boxes with the cursor, then the item name, cost, funds, owned
	 * count and wrapped description.
	 */
	private void paintShop(Graphics g)
	{
		Draw.drawRegion(g, this.backgroundImage, 0, 0, 0, 0, 240, 320);
		g.setColor(11362675);
		g.fillRect(10, 10, 221, 35);
		Draw.drawTiled(g, this.headerImage, 10, 10, 221, 35, Draw.fillMode);
		g.setClip(0, 0, 240, 320);
		Draw.drawRegion(g, this.portraitImage, 10, 5, 258, 0, 43, 45);
		int yOffset = 0;
		g.setColor(255, 255, 255);

		
		int lineCount = this.descLines.size();
		String text;
		for (int lineIndex = this.pageIndex * 2; lineIndex < (this.pageIndex + 1) * 2; lineIndex++)
		{
			try
			{
				if (lineIndex < lineCount)
				{
					text = (String)this.descLines.elementAt(lineIndex);
					g.setColor(255, 255, 255);
					g.drawString(text, 55, 10 + (lineIndex - this.pageIndex * 3) * 16, 20);
				}
			}
			catch (Exception e) { System.out.println(e.toString()); }
		}
		UiRenderer.drawBlinkCursor(g, 233, 47);
		g.setClip(0, 0, 240, 320);
		g.setColor(10858083);
		g.fillRect(10, 64, 221, 230);
		Draw.drawTiled(g, this.panelImage, 10, 64, 221, 230, Draw.fillMode);
		g.setClip(0, 0, 240, 320);

		int slot;
		// Items 0..5 fill the first row at y 64 and items 6..8 a second row at y 90, boxes 26
		// pixels apart; icons are 16-pixel cells taken in item order.
		for (slot = 0; slot < 6; slot++)
		{
			g.drawImage(this.treasureBoxImage, 10 + 26 * slot, 64, 20);
			Draw.drawRegion(g, this.treasureIcons, 10 + 26 * slot + 3, 67, 16 * slot, 0, 16, 16);
		}
		for (slot = 6; slot < 9; slot++)
		{
			g.drawImage(this.treasureBoxImage, 10 + 26 * (slot - 6), 90, 20);
			Draw.drawRegion(g, this.treasureIcons, 10 + 26 * (slot - 6) + 3, 93, 16 * slot, 0, 16, 16);
		}
		// The cursor centre follows the same grid: item 7 gives x 10+26*1+11 = 47 and y 64+26*1 =
		// 90, drawn with anchor 3, horizontal and vertical centre.
		int xpos = 10 + 26 * (this.itemIndex % 6) + 11;
		int ypos = 64 + 26 * (this.itemIndex / 6);
		g.drawImage(this.treasureCursorImage, xpos, ypos, 3);
		g.setClip(0, 0, 240, 320);
		Draw.drawRegion(g, this.buttonTextImage, 10, 116, 0, 39, 26, 13);
		Draw.drawRegion(g, this.buttonTextImage, 120, 116, 0, 52, 26, 13);
		Draw.drawFontText(g, this.fontImage, 7, String.valueOf(StageData.itemCosts[this.itemIndex]), 145, 120, false);
		Draw.drawRegion(g, this.buttonTextImage, 120, 132, 0, 65, 26, 13);
		Draw.drawFontText(g, this.fontImage, 7, String.valueOf(UiRenderer.cash), 146, 136, false);
		Draw.drawRegion(g, this.buttonTextImage, 10, 132, 0, 104, 52, 13);
		// The count is shown out of 9, the same cap that onKey applies to purchases.
		Draw.drawFontText(g, this.fontImage, 7, String.valueOf(UiRenderer.itemCounts[this.itemIndex]) + "/" + String.valueOf(9), 61, 136, false);
		// Item names are 13-pixel rows in item order.
		Draw.drawRegion(g, this.treasureNameImage, 38, 116, 0, 13 * this.itemIndex, 49, 13);
		g.setClip(0, 0, 240, 320);
		g.setColor(255, 255, 255);
		
		for (slot = 0; slot < this.itemDescLines.size(); slot++)
		{	
			g.drawString((String)this.itemDescLines.elementAt(slot), 10, 148 + 16 * slot, 20);
		}
		g.setColor(255, 255, 255);
		Draw.drawText(g, this.headerImage, "购买", 2, 999);
		Draw.drawText(g, this.headerImage, "返回", 190, 999);
	}

	private void paintStory(Graphics g)
	{
	Draw.drawRegion(g, this.backgroundImage, 0, 0, 0, 0, 240, 320);
	g.setColor(11362675);
	g.setClip(0, 0, 240, 320);
	g.fillRect(40, 251, 160, 54);
	Draw.drawTiled(g, this.headerImage, 40, 251, 160, 54, Draw.fillMode);
	g.setClip(0, 0, 240, 320);
	g.setColor(255, 255, 255);
	int lineCount = this.storyLines.size();
	String text;
	for (int lineIndex = this.pageIndex * 4; lineIndex < (this.pageIndex + 1) * 4; lineIndex++)
	{
		try
		{
			if (lineIndex < lineCount)
			{
				text = (String)this.storyLines.elementAt(lineIndex);
				g.setColor(255, 255, 255);
				g.drawString(text, 40, 246 + (lineIndex - this.pageIndex * 4) * 16, 20);
			}
		}
		catch (Exception e) { System.out.println(e.toString()); }
	}
	UiRenderer.drawBlinkCursor(g, 202, 307);
	}

	public final void hideNotify()
	{
		// Only when music is present is it stopped and the current view parked in state 99; the
		// check on 99 keeps a second call while paused from overwriting savedState.
		if (super.canvas.music != null)
		{
			super.canvas.music.stop();
			if (99 != this.state)
			{
				this.savedState = this.state;
				this.state = 99;
			}
		}
	}
	
	public final void onKey(int keyCode)
	{
		// The key handled is always the gameAction field; the argument value is discarded.
		keyCode = this.gameAction;
		switch (this.state)
		{
		case 0: 
			switch (keyCode)
			{
			case -7: 
				System.out.println("quit from map");
				// The map is left for the main menu, as every other quit does.
				super.canvas.setScreen(super.canvas.menuScreen);
				super.canvas.menuScreen.resetState();
				break;
			// Keys 2 and 5 step through locations 0..5 with wrap-around and recentre the cursor on
			// the new point.
			case 2: 
				this.selectedIndex -= 1;
				if (this.selectedIndex < 0)
				{
					this.selectedIndex = 5;
				}
				this.cursorX =  StageData.cursorXs[this.selectedIndex] - this.mapCursorImage.getWidth() / 2;
				this.cursorY =  StageData.cursorYs[this.selectedIndex] - this.mapCursorImage.getHeight() / 2;
				break;
			case 5: 
				this.selectedIndex += 1;
				if (this.selectedIndex > 5)
				{
					this.selectedIndex = 0;
				}
				this.cursorX =  StageData.cursorXs[this.selectedIndex] - this.mapCursorImage.getWidth() / 2;
				this.cursorY =  StageData.cursorYs[this.selectedIndex] - this.mapCursorImage.getHeight() / 2;
				break;
			case -6: 
			case 8: 
				// Location 0 opens the shop directly. Other locations need their unlocked
				// entry set, and otherwise show the region 6 notice.
				if (0 == this.selectedIndex)
				{
					this.state = 3;
					this.regionIndex = this.selectedIndex;
					this.textIndex = 0;
					this.pageIndex = 0;
					// The shop header uses region 0's first text, and the item list starts at item
					// 0 with its description wrapped to 220 pixels.
					this.descLines = Draw.wrapText(StageData.regionTexts[this.regionIndex][this.textIndex], 112, "");
					this.itemIndex = 0;
					this.itemDescLines = Draw.wrapText(StageData.itemInfo[this.itemIndex][1], 220, "");
				}
				else
				{
					if (UiRenderer.unlocked[this.selectedIndex])
					{
						this.regionIndex = this.selectedIndex;
						this.state = 2;
						this.textIndex = 0;
						this.pageIndex = 0;
						this.descLines = Draw.wrapText(StageData.regionTexts[this.regionIndex][this.textIndex], 112, "");
					}
					else
					{
						this.regionIndex = 6;
						this.state = 2;
						this.textIndex = 0;
						this.pageIndex = 0;
						this.descLines = Draw.wrapText("等级不够，暂时无法进入", 155, "");
					}
				}
				break;
			case 1: 
			case 3: 
			case 4: 
			case 6: 
			case 7: 
			default: 
				break;
			}
			break;
		case 1: 
			switch (keyCode)
			{
			case -6: 
			case 8: 
				this.pageIndex += 1;
				// The story ends once the next page would start past the last line; e.g. 10 lines
				// end on the third press, as 3*4 = 12 >= 10.
				if (this.pageIndex * 4 >= this.storyLines.size())
				{
					this.state = 0;
				}
				break;
			case -7: 
			case -5: 
			case -4: 
			case -3: 
			case -2: 
			case -1: 
			case 0: 
			case 1: 
			case 2: 
			case 3: 
			case 4: 
			case 5: 
			case 6: 
			case 7: 
			}
			break;
		case 2: 
			switch (keyCode)
			{
			case -6: 
			case 8: 
				this.pageIndex += 1;
				// After the last three-line page, the next regionTexts entry for this region is
				// wrapped and shown from page 0.
				if (this.pageIndex * 3 >= this.descLines.size())
				{
					this.textIndex += 1;
					int maxRecord = StageData.regionTexts[this.regionIndex].length;
					if (this.textIndex < maxRecord)
					{
						this.descLines = Draw.wrapText(StageData.regionTexts[this.regionIndex][this.textIndex], 112, "");
						this.pageIndex = 0;
					}
					else if (6 != this.regionIndex)
					{					
						// The level is set and item state reset before setScreen, so the sudoku
						// screen is entered already holding this region's index.
						super.canvas.sudokuScreen.level = this.regionIndex;
						super.canvas.sudokuScreen.resetItemState();
						super.canvas.setScreen(super.canvas.sudokuScreen);
					}
					else
					{
						// The notice has no game behind it, so it returns to the map.
						this.state = 0;
					}
				}
				break;
			}
			break;
		case 3: 
			switch (keyCode)
			{
			case -7: 
				this.state = 0;
				break;
			case 6: 
			case 5: 
				this.itemIndex += 1;
				// Items wrap over 0..8, which matches the indices of itemCounts and itemCosts.
				if (this.itemIndex > 8)
				{
					this.itemIndex = 0;
				}
				this.itemDescLines = Draw.wrapText(StageData.itemInfo[this.itemIndex][1], 220, "");
				break;
			case 1: 
			case 2: 
				this.itemIndex -= 1;
				if (this.itemIndex < 0)
				{
					this.itemIndex = 8;
				}
				this.itemDescLines = Draw.wrapText(StageData.itemInfo[this.itemIndex][1], 220, "");
				break;
			case -6: 
			case 8: 
				// A purchase needs fewer than 9 owned and enough funds; e.g. with 100 cash and a
				// cost of 30, one purchase leaves 70 and the count rises by one.
				if ((UiRenderer.itemCounts[this.itemIndex] < 9)
						&& (UiRenderer.cash >= StageData.itemCosts[this.itemIndex]))
				{
					UiRenderer.itemCounts[this.itemIndex] += 1;
					UiRenderer.cash -= StageData.itemCosts[this.itemIndex];
				}
				break;
			case -5: 
			case -4: 
			case -3: 
			case -2: 
			case -1: 
			case 0: 
			case 3: 
			case 4: 
			case 7: 
			}
			break;
		case 99: 
			// After a one-second wait the music is restarted, if present, and the view saved by
			// hideNotify comes back.
			if (-7 == keyCode)
			{
				try
				{
					Thread.sleep(1000L);
				}
				catch (Exception e) {}
				if (super.canvas.music != null)
				{
					super.canvas.music.play(0, -1);
				}
				this.state = this.savedState;
			}
			break;
		default: 
			break;
		}
	}
	
	public final void paint(Graphics g)
	{
		switch (this.state)
		{
		case 0: 
			Draw.drawRegion(g, this.backgroundImage, 0, 0, 0, 0, 240, 320);
			// bobOffset from update is added to y, so the cursor bobs around its point.
			Draw.drawRegion(g, this.mapCursorImage, this.cursorX, this.cursorY + this.bobOffset, 0, 0, 240, 320);
			g.setColor(11362675);
			g.fillRect(82, 268, 76, 2);
			Draw.drawTiled(g, this.headerImage, 82, 268, 76, 2, Draw.fillMode);
			int textWidth = this.mapTextImage.getWidth();
			// The label image is split into six equal parts for the six locations; the label for
			// selectedIndex is cut at row selectedIndex*11.
			int imageHeight = this.mapTextImage.getHeight() / 6;
			// Centres the label in the 76-wide bar at x 82; e.g. a 36-wide image gives 82+20 =
			// 102.
			int textX = 82 + (76 - textWidth) / 2;
			int textY = 268 + (2 - imageHeight) / 2;
			Draw.drawRegion(g, this.mapTextImage, textX, textY, 0, this.selectedIndex * 11, 35, 11);
			g.setColor(255, 255, 255);
			Draw.drawText(g, this.panelImage, "返回", 190, 999);
			break;
		case 1: 
			paintStory(g);
			break;
		case 2: 
			paintChoices(g);
			break;
		case 3: 
			paintShop(g);
			break;
		
		// The pause overlay is a plain background with a single prompt line.
		case 99: 
			UiRenderer.fillBackground(g, 0);
			UiRenderer.drawMenuItem(g, "按右软键继续", 0);
		}
	}

	
	public final void showNotify()
	{
	}
}

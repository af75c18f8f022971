/*
 * Runs the play screen of a 9x9 number-placement puzzle on a 240x320 canvas as a state machine in
 * the state field: 0 play, 1 item view, 2 system menu, 3 check view, 4 and 5 end screens, 7 sound
 * setting, 8 message, 99 suspended. setActive builds a Board, either new or restored from
 * UiRenderer.currentScene. After that, update ends the game on a solved grid or an expired time
 * limit, onKey routes each key by state, and paint draws the view for the current state from
 * images that loadImages must load first. Leaving play pauses the Board's clock and returning
 * resumes it. Items are spent from UiRenderer.itemCounts, and saving and loading go through
 * SaveStore under one fixed key.
 */
package unnamed;

import Engine.Midlet;

import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The screen's phase lives in state, and both onKey and paint branch on it first, so a new phase
 * needs a case in each.
 */
public final class SudokuGameScreen extends GameScreen {

    /**
     * State to return to after a suspension (99); hideNotify also reads it to decide whether to
     * pause the clock.
     */
    public int savedState = 0;
    /**
     * True while no sound edit is in progress; the first key in state 7 clears it and snapshots
     * the volume into savedVolume, so the right soft key can undo the edit.
     */
    private boolean selectionSaved = true;

    public Board game;
    /**
     * Read only by setActive; when false the Board is restored from UiRenderer.currentScene, so
     * loadGame must have filled that scene before activation.
     */
    public boolean newGame;

    private int savedVolume = 0;

    private Image asciiFont;
    private Image buttonTextImage;
    private Image panelImage;
    private Image digitsRedImage;
    private Image digitsImage;
    private Image numberImage;

    private Image portraitImage;
    private Image topBoardImage;

    private Image treasuresImage;
    private Image treasureBoxImage;
    private Image treasureCursorImage;

    private Image treasureNameImage;

    /**
     * Private, so only this class changes it; 0 is the only phase in which update checks for the
     * end of the game.
     */
    private int state = 0;
    private String message;

    /**
     * menuScroll is the first visible menu index and menuSelection the highlighted one;
     * menuVisibleEnd is the last visible index, kept at -1 until drawMenu finds the list longer
     * than its window.
     */
    private int menuScroll;
    private int menuVisibleEnd;
    private int menuSelection;
    /**
     * Counts update calls and wraps back to 0 once it passes 65536.
     */
    private long frameCounter = 0;
    private static final Random random = new Random();
    /**
     * Seconds allowed for a puzzle, compared against whole elapsed seconds in update and
     * drawHeader.
     */
    private int timeLimit;
    /**
     * Index 0 to 8 of the highlighted item in the treasures view, not a board cell; it picks the
     * description, icon slot, name and count shown.
     */
    private int selectedCell;

    /**
     * Static, so shared by every instance; item 0 sets entry 1 to 1 and nothing in this class
     * clears it.
     */
    public static int treasureFlags[] = {0, 0, 0, 0, 0, 0, 0, 0, 0};

    /**
     * Wrapped description lines of the selected item, rebuilt whenever selectedCell changes; paint
     * in state 1 reads it without a null check, so setActive(true) must run first.
     */
    private Vector messageLines = null;
    /**
     * Refreshed by drawGame and drawHeader on each play frame, so the completion screen shows the
     * value from the last frame drawn before the game ended.
     */
    private String elapsedText;

    public SudokuGameScreen() {
        // 40 minutes expressed in seconds, giving 2400.
        timeLimit = 40 * 60;
        this.newGame = true;//true: new game; false:load game.
        this.menuSelection = 0;
        this.menuScroll = 0;
        // -1 marks the menu's scroll window as not yet measured.
        this.menuVisibleEnd = -1;
        selectedCell = 0;
    }

    /**
     * Returns to play; setActive calls it each time the screen comes up.
     */
    private void resetState() {
        this.state = 0;
    }

    /**
     * Loads every image paint uses, so it must run before the first paint; releaseImages drops the
     * same references.
     */
    public final void loadImages() {
        this.topBoardImage = UiRenderer.loadImage("main_topboard.png");
        this.portraitImage = UiRenderer.loadImage("portrait_small.png");

        this.digitsImage = UiRenderer.loadImage("digitsc.png");
        this.digitsRedImage = UiRenderer.loadImage("digitsb.png");

        this.numberImage = UiRenderer.loadImage("number_s.png");

        this.treasuresImage = UiRenderer.loadImage("treasures.png");
        this.treasureBoxImage = UiRenderer.loadImage("treasure_box.png");
        this.treasureCursorImage = UiRenderer.loadImage("treasure_cursor.png");

        this.asciiFont = UiRenderer.loadImage("ascii.png");
        this.treasureNameImage = UiRenderer.loadImage("treasurename.png");
        this.buttonTextImage = UiRenderer.loadImage("button_text.png");

        this.panelImage = UiRenderer.loadImage("db3.png");
    }

    /**
     * Loads the saved scene into UiRenderer.currentScene. An exception is only logged, and it
     * leaves currentScene null, so the load fails.
     */
    public static boolean loadGame() {
        try {
            UiRenderer.currentScene = null;
            UiRenderer.currentScene = SaveStore.load("tradsudoku");
        } catch (Exception e) {
            System.out.println("trad_loadgame " + e.toString());
        }

        if (null == UiRenderer.currentScene) {
            return false;
        }
        return true;
    }

    /**
     * Writes the solution into the cell under the board cursor. A given cell is left alone and
     * reported false, so the item use is refunded; an editable cell counts as changed even if it
     * already held the right digit.
     */
    private boolean revealSelectedCell() {
        Cell cell = game.grid.cellAt(game.cursorRow, game.cursorCol);
        if (cell.fixed) {
            return false;
        }

        cell.value = cell.solution;
        return true;
    }

    /**
     * Fills one empty cell in two passes: the first counts cells whose value is 0, the second
     * walks all 81 cells in row-major order to the chosen one and copies its solution in. It
     * returns false only when no cell is empty.
     */
    private boolean fillRandomEmptyCell() {
        byte row;
        byte col;
        int emptyCells = 0;
        for (row = 0; row < 9; ++row) {
            for (col = 0; col < 9; ++col) {
                if (0 == game.grid.cellAt(row, col).value) {
                    ++emptyCells;
                }
            }
        }
        if (0 == emptyCells) {
            return false;
        }
        // The remainder is a 0-based rank among the empty cells; with 5 empty cells and a draw of
        // 13, selected is 3, the fourth empty cell met.
        int selected = Math.abs(random.nextInt()) % emptyCells;
        int index = 0;
        for (int cell = 0; cell < 81; ++cell) {
            // cell / 9 and cell % 9 give row and column, so cell 40 is row 4, column 4.
            row = (byte) (cell / 9);
            col = (byte) (cell % 9);
            if (0 == game.grid.cellAt(row, col).value) {
                ++index;
            }
            // index counts the empty cells seen so far including this one, so index - 1 is this
            // cell's rank; a filled cell cannot match, since that rank would already have matched
            // at the previous empty cell and broken out.
            if (selected == index - 1) {
                byte solution = game.grid.cellAt(row, col).solution;
                game.grid.cellAt(row, col).value = solution;
                break;
            }
        }
        return true;
    }

    /**
     * Called once per frame; only state 0 does work, ending the game and pausing the Board so the
     * clock stops for the end screen.
     */
    public final void update() {
        ++frameCounter;
        if (frameCounter > 65536) {
            frameCounter = 0;
        }
        switch (this.state) {
            case 0: { //gaming
                // Completion is checked before the time limit, so a grid finished in the same
                // frame as the deadline counts as a win; nothing ends before the Board reports
                // generated.
                if (game.generated && game.grid.isSolved() && game.isCorrect()) {
                    this.state = 4;
                    game.pause();
                } else {
                    // Whole seconds since the Board's start time; with timeLimit 2400, reaching
                    // 2400 loses the game.
                    long elapsed = (System.currentTimeMillis() - game.startTime) / 1000;
                    if (game.generated && elapsed >= timeLimit) {
                        System.out.println("no time!!!");
                        this.state = 5;
                        game.pause();
                    }
                }
            }
            break;
        }

    }

    /**
     * Drops the image references so they can be collected; loadImages must run again before this
     * screen draws.
     */
    public final void releaseImages() {
        this.portraitImage = null;
        this.digitsRedImage = null;
        this.digitsImage = null;
        this.topBoardImage = null;
        this.numberImage = null;
        this.portraitImage = null;
        this.treasuresImage = null;
        this.treasureBoxImage = null;
        this.treasureCursorImage = null;
        this.asciiFont = null;
        this.treasureNameImage = null;
        this.buttonTextImage = null;

        this.panelImage = null;
    }

    /**
     * Draws the header, the 9x9 grid of 24 px cells starting at (12, 75), the 3x3 box lines and
     * the cursor. Cell (r, c) sits at x = 12 + 24c, y = 75 + 24r, so column 8 starts at x 204 and
     * row 8 at y 267. Given cells get a grey backing; the others draw straight onto the white
     * background.
     */
    private void drawGame(Graphics g) {
        try {
            UiRenderer.fillBackground(g, 0xffffff);

            drawHeader(g);

            g.setColor(0x0);
            g.drawRect(0, 0, 240, 320);
            for (byte r = 0; r < 9; r++) {
                for (byte c = 0; c < 9; c++) {
                    Cell cell = game.grid.cellAt(r, c);
                    byte v = cell.value;
                    g.setColor(0xffffff);
                    g.setClip(0, 0, 240, 320);
                    if (cell.fixed) {
                        g.setColor(0xdcdcdc);
                        g.fillRect(12 + c * 24, 75 + (r) * 24, 24, 24);
                        // The digit strip holds one 24 px glyph per value, so value v is cut from
                        // x = 24v; value 7 reads from x 168, and value 0 from the strip's first
                        // glyph.
                        Draw.drawRegion(g, digitsImage, 12 + c * 24, 75 + (r) * 24, v * 24, 0, 24, 24);
                    } else {
                        Draw.drawRegion(g, digitsImage, 12 + c * 24, 75 + (r) * 24, v * 24, 0, 24, 24);
                    }
                }
            }
        } catch (Exception e) {

            // If any drawing step throws, the rest of the grid is skipped and the free heap size
            // is shown in red instead.
            g.setColor(0xff0000);
            long freemem = java.lang.Runtime.getRuntime().freeMemory();
            String s = String.valueOf(freemem);
            g.drawString("mem:" + s, 10, 35, 0);
        }
        g.setColor(0xff0000);
        g.setClip(0, 0, 240, 320);
        // Red lines split the grid into 3x3 boxes: y 146 and 218 lie by the row boundaries at 75 +
        // 72 and 75 + 144, and x 83 and 155 by the column boundaries at 12 + 72 and 12 + 144.
        g.drawRect(12, 75 + 71, 190 + 25, 1);//-
        g.drawRect(12, 75 + 71 + 72, 190 + 25, 1);//-
        g.drawRect(83, 75, 1, 15 * 14 + 5);//|
        g.drawRect(83 + 72, 75, 1, 15 * 14 + 5);//|

        g.setColor(0xffff00);
        // The cursor cell is painted last, yellow with its digit drawn again, so it covers the
        // grey or white backing drawn in the loop.
        Cell cell = game.grid.cellAt(game.cursorRow, game.cursorCol);
        byte value = cell.value;
        g.fillRect(12 + game.cursorCol * 24, 75 + (game.cursorRow) * 24, 24, 24);
        Draw.drawRegion(g, digitsImage, 12 + game.cursorCol * 24, 75 + (game.cursorRow) * 24, value * 24, 0, 24, 24);

        // Kept for the completion screen, which draws after play has ended and drawGame no longer
        // runs.
        this.elapsedText = game.formatElapsed();
    }

    /**
     * Draws up to six menu items in a centred box, with the highlight and red arrows when items
     * lie above or below the window. With six visible items the box is 16*6 + 2*7 + 6 = 116 px
     * tall at y (320 - 116) / 2 = 102, and 90 px wide at x 75.
     */
    private void drawMenu(Graphics g) {
        int itemHeight = 18;
        UiRenderer.fillBackground(g, 0xbd8c45);
        int visibleItemCount = 6;
        if (StageData.menuItems.length < 6) {
            visibleItemCount = StageData.menuItems.length;
        }
        int menuHeight = 16 * visibleItemCount + 2 * (visibleItemCount + 1) + 6;
        int menuY = (320 - menuHeight) / 2;

        int menuWidth = 90;
        int menuX = (240 - menuWidth) / 2;
        UiRenderer.drawBox(g, menuX, menuY, menuWidth, menuHeight);
        int i = menuY + 4;
        // The highlight moves 18 px per item below the first visible one; selection 4 with scroll
        // 2 puts it 36 px down.
        int selectorY = i + (this.menuSelection - this.menuScroll) * itemHeight;
        g.setColor(0x999999);
        g.fillRect(menuX + 4, selectorY, menuWidth - 8, itemHeight);
        g.setColor(0xffffff);
        for (int j = 0; j < visibleItemCount; j++) {
            g.drawString(StageData.menuItems[this.menuScroll + j], 120, menuY + 5 + j * itemHeight, Graphics.TOP | Graphics.HCENTER);
        }
        // menuVisibleEnd is set once, on the first draw where the list overflows; with 8 items and
        // scroll 0 it becomes 5. From then on handleMenuAction moves it together with menuScroll.
        if (this.menuScroll + visibleItemCount < StageData.menuItems.length && this.menuVisibleEnd < 0) {
            this.menuVisibleEnd = (this.menuScroll + visibleItemCount - 1);
        }
        if (this.menuScroll > 0) {
            g.setColor(0xff0000);
            g.drawLine(120, menuY - 4, 122, menuY);
            g.drawLine(118, menuY, 122, menuY);
            g.drawLine(120, menuY - 4, 118, menuY);
        }
        // The down arrow shows while the last visible index is below the final item; it stays
        // hidden while menuVisibleEnd is still -1.
        if (this.menuVisibleEnd > 0 && this.menuVisibleEnd < StageData.menuItems.length - 1) {
            g.setColor(0xff0000);
            g.drawLine(120, menuY + menuHeight + 4, 122, menuY + menuHeight);
            g.drawLine(118, menuY + menuHeight, 122, menuY + menuHeight);
            g.drawLine(120, menuY + menuHeight + 4, 118, menuY + menuHeight);
        }
    }

    /**
     * Draws the top board, the portrait and a red bar for the time left, with the elapsed seconds
     * printed over it.
     */
    private void drawHeader(Graphics g) {
        //top board
        g.drawImage(topBoardImage, 0, 0, Graphics.TOP | Graphics.LEFT);

        g.setColor(0xbd7f56);
        g.fillRect(82, 52, 74, 19);

        Draw.drawRegion(g, this.portraitImage, 6, 4, 0, 0, 43, 45);

        this.elapsedText = game.formatElapsed();
        long sec;
        // While paused the Board's stored elapsed milliseconds are used, so the bar stops moving
        // in the menu and item views.
        if (game.paused) {
            sec = game.pausedElapsed() / 1000L;
        } else {
            sec = (System.currentTimeMillis() - game.startTime) / 1000;
        }
        g.setColor(0xff0000);
        g.fillRect(76, 35, 1, 8 + 1);
        // remaining-time bar
        int width = (int) ((timeLimit - sec) * 109 / timeLimit);
        // The bar spans 109 px for the full limit and shrinks linearly: 600 s used of 2400 leaves
        // 1800 * 109 / 2400 = 81 px.
        g.fillRect(76 + 1, 34, width, 10 + 1);
        // The timer digits sit at x 78 while the bar is wider than 54 px, about half its full
        // width, and move to x 130 once it is narrower.
        if (width > 54) {
            UiRenderer.drawTimer(g, numberImage, sec, 78, 37);
        } else {
            UiRenderer.drawTimer(g, numberImage, sec, 130, 37);
        }
    }

    /**
     * When the canvas is hidden and a music player exists, stops the music and, unless the help
     * screen caused the hide or the screen is already suspended, stores the current state and
     * switches to 99, which waits for the right soft key.
     */
    public final void hideNotify() {
        if (super.canvas.music != null) {
            super.canvas.music.stop();
            if (!UiRenderer.helpShown && 99 != this.state) {
                this.savedState = this.state;
                this.state = 99;
            }
        }

        // The clock pauses here only when the stored state is play; the states reached from play
        // pause it on entry.
        if (this.game != null && this.game.generated && 0 == savedState) {
            this.game.pause();
        }
    }

    /**
     * Dispatches a key by state; keyCode carries the raw character for digits, '#' and '*', while
     * super.gameAction holds the mapped action, also compared against -6 and -7 for the soft keys.
     */
    public final void onKey(int keyCode) {
        int action = super.gameAction;
        System.out.println("keycode=" + keyCode + " action=" + action);
        switch (this.state) {
            case 0: //gaming
                // Keys do nothing until the Board finishes generating the puzzle.
                if (!game.generated) {
                    return;
                }
                // Digit characters go to the Board as numbers 0 to 9; key '7' (55) becomes 7.
                if (keyCode >= '0' && keyCode <= '9') {
                    byte digit = (byte) (keyCode - '0');
                    this.game.inputDigit(digit);
                    return;
                }
                // '#' opens the treasures view and pauses the clock.
                if ('#' == keyCode) {
                    this.state = 1;
                    this.game.pause();
                    return;
                }
                if ('*' == keyCode) {
                    return;
                }
                switch (action) {
                    // moveCursor takes the column step first and the row step second, as the left
                    // and up mappings show.
                    case Canvas.LEFT: //left
                        this.game.moveCursor((byte) -1, (byte) 0);
                        break;
                    case Canvas.RIGHT: //right
                        this.game.moveCursor((byte) 1, (byte) 0);
                        break;
                    case Canvas.UP: //up
                        this.game.moveCursor((byte) 0, (byte) -1);
                        break;
                    case Canvas.DOWN: //down
                        this.game.moveCursor((byte) 0, (byte) +1);
                        break;
                    // The system menu opens on its first item, with the window at the top and its
                    // end not yet measured, and the clock paused.
                    case -6:
                        System.out.println("pop system menu");
                        this.state = 2;
                        this.menuSelection = 0;
                        this.menuScroll = 0;
                        this.menuVisibleEnd = -1;
                        this.game.pause();
                        break;
                }
                break;
            case 1: //treasures
                // Only '0' and non-digit keys reach the action switch here; keys '1' to '9' do
                // nothing in this view.
                if (keyCode <= '0' || keyCode > '9') {
                    switch (action) {
                        case -7: //right soft key
                            System.out.println("continue game ");
                            this.state = 0;
                            this.game.resume();
                            break;
                        case Canvas.LEFT: //left
                        case Canvas.UP: //up
                            // Selection wraps: stepping back from 0 lands on 8, and forward from 8
                            // lands on 0.
                            if (--selectedCell < 0) {
                                selectedCell = 8;
                            }
                            // Wrapped again at 220 px so paint has the new item's description
                            // ready.
                            messageLines = Draw.wrapText(StageData.itemInfo[selectedCell][1], 220, "");
                            break;
                        case Canvas.RIGHT: //right
                        case Canvas.DOWN: //down
                            if (++selectedCell > 8) {
                                selectedCell = 0;
                            }
                            messageLines = Draw.wrapText(StageData.itemInfo[selectedCell][1], 220, "");
                            break;
                        case -6:
                        case Canvas.FIRE: //center
                            // One use is deducted up front. Items 1 and 2 give it back when they
                            // change nothing, and items 4 to 8, which have no effect here, always.
                            if (UiRenderer.itemCounts[selectedCell] > 0) {
                                --UiRenderer.itemCounts[selectedCell];
                                switch (selectedCell) {
                                    case 0:
                                        // Item 0 opens the check view in state 3 and leaves the
                                        // clock paused until a key returns to play.
                                        treasureFlags[1] = 1;
                                        this.state = 3;
                                        break;
                                    case 1:
                                        boolean filled = fillRandomEmptyCell();
                                        if (!filled) {
                                            ++UiRenderer.itemCounts[selectedCell];
                                        }

                                        this.state = 0;
                                        this.game.resume();
                                        break;
                                    case 2:
                                        boolean revealed = revealSelectedCell();
                                        if (!revealed) {
                                            ++UiRenderer.itemCounts[selectedCell];
                                        }
                                        this.state = 0;
                                        this.game.resume();
                                        break;
                                    case 3:
                                        // Hands timeLimit and 10 to the Board; item 3 stays spent
                                        // whatever the Board does with them.
                                        game.setTimer(timeLimit, 10);
                                        this.state = 0;
                                        this.game.resume();
                                        break;
                                    default:
                                        ++UiRenderer.itemCounts[selectedCell];
                                        break;
                                }
                            }
                            break;
                    }
                }
                break;
            case 2: //system menu
                handleMenuAction(action);
                break;
            case 3:
                // Any key leaves the check view and restarts the clock.
                this.state = 0;
                this.game.resume();
                break;
            // States 4, 5 and 6 are end screens, and any key leaves for the main menu.
            case 4:
                System.out.println("quit");
                super.canvas.setScreen(super.canvas.menuScreen);
                super.canvas.menuScreen.resetState();
                break;
            case 5:
                System.out.println("quit");
                super.canvas.setScreen(super.canvas.menuScreen);
                super.canvas.menuScreen.resetState();
                break;
            case 6:
                System.out.println("quit");
                super.canvas.setScreen(super.canvas.menuScreen);
                super.canvas.menuScreen.resetState();
                break;
            case 7: //sound
                // Snapshot the volume only on the first key of this visit to the sound screen.
                if (this.selectionSaved) {
                    this.savedVolume = UiRenderer.soundVolume;
                    this.selectionSaved = false;
                }
                switch (action) {
                    case Canvas.LEFT: //left
                        // Left and right jump straight to the ends, 0 or 9; there are no steps
                        // between.
                        if (UiRenderer.soundVolume > 0) {
                            UiRenderer.soundVolume = 0;
                        }
                        break;
                    case Canvas.RIGHT: //right
                        if (UiRenderer.soundVolume < 9) {
                            UiRenderer.soundVolume = 9;
                        }
                        break;
                    case -6:
                    case Canvas.FIRE: //center
                        //save sound setting
                        UiRenderer.saveSoundSetting();
                        this.selectionSaved = true;
                        this.state = 2;
                        // With the volume at 0 the music is muted. Otherwise it is unmuted and
                        // started again.
                        if (UiRenderer.soundVolume == 0) {
                            super.canvas.music.soundControl.setMute(true);
                        } else {
                            super.canvas.music.soundControl.setMute(false);
                            super.canvas.music.play(0, -1);
                        }
                        break;
                    case -7: //right soft key
                        // Cancel restores the snapshot taken on entry and returns to the system
                        // menu, marking the edit finished so the next visit takes a fresh
                        // snapshot.
                        UiRenderer.soundVolume = savedVolume;
                        this.selectionSaved = true;
                        this.state = 2;
                        break;
                }
                break;
            case 8: //tips
                // Any key dismisses the message and returns to the system menu.
                this.state = 2;
                break;
            case 99:
                switch (action) {
                    case -7: //right soft key
                        // Restores the state stored by hideNotify and restarts the clock only if
                        // that state was play.
                        this.state = savedState;
                        if (null != game && game.generated && 0 == state) {
                            game.resume();
                        }
                        try {
                            // A one-second wait runs on the calling thread before the music starts
                            // again.
                            Thread.sleep(1000L);
                        } catch (Exception e) {
                        }
                        if (super.canvas.music != null) {
                            super.canvas.music.play(0, -1);
                        }
                        break;
                }
                break;
        }
    }

    /**
     * Moves the menu selection with wrap-around, scrolling the window one item at a time when the
     * selection leaves it, and runs the chosen item on fire or the left soft key. Scrolling
     * happens only once drawMenu has set menuVisibleEnd.
     */
    private void handleMenuAction(int key) {
        int itemCount = StageData.menuItems.length;
        switch (key) {
            case Canvas.UP:
                if (this.menuSelection > 0) {
                    --this.menuSelection;
                } else {
                    this.menuSelection = itemCount - 1;
                }
                if (this.menuVisibleEnd > 0) {
                    // Scroll up one when the selection moves above the first visible item; scroll
                    // 2, end 7 and selection 1 become scroll 1, end 6.
                    if (this.menuSelection < this.menuScroll && this.menuScroll > 0) {
                        --this.menuScroll;
                        --this.menuVisibleEnd;
                    }
                    break;
                }
                break;
            case Canvas.DOWN:
                if (this.menuSelection < itemCount - 1) {
                    ++this.menuSelection;
                } else {
                    this.menuSelection = 0;
                }
                if (this.menuVisibleEnd > 0) {
                    // Scroll down one when the selection passes the last visible item, as long as
                    // that item is not already the final one.
                    if (this.menuSelection > this.menuVisibleEnd && this.menuVisibleEnd < itemCount - 1) {
                        ++this.menuScroll;
                        ++this.menuVisibleEnd;
                    }
                    break;
                }
                break;
            case -7: //right soft key
                this.state = 0;
                this.game.resume();
                break;
            case -6: //left soft key
            case Canvas.FIRE:
                // Items 0 to 3 are chosen by position; the last two positions in
                // StageData.menuItems are handled after this switch.
                switch (this.menuSelection) {
                    case 0: //continue
                        this.state = 0;
                        this.game.resume();
                        break;
                    case 1: //help
                        // Help is shown as a separate Displayable; helpShown tells hideNotify not
                        // to suspend, and tells showNotify to restart the music on return.
                        HelpScreen screen = new HelpScreen(super.canvas, true);
                        UiRenderer.helpShown = true;
                        Display.getDisplay(Midlet.instance).setCurrent(screen);
                        break;
                    case 2: //save
                        // Saves the grid under the same key loadGame reads, then shows a success
                        // or failure message in state 8.
                        if (SaveStore.save(this.game.grid, "tradsudoku")) {
                            this.state = 8;
                            this.message = "游戏保存成功";
                        } else {
                            this.state = 8;
                            this.message = "游戏保存失败";
                        }
                        break;
                    case 3: //load
                        if (SudokuGameScreen.loadGame()) {
                            // On success the running Board is rebuilt from the loaded scene and
                            // the state returns to play.
                            this.game.restore(UiRenderer.currentScene);
                            this.state = 0;
                        } else {
                            this.state = 8;
                            this.message = StageData.messages[0];
                        }
                        break;
                    default:
                        break;
                }
                // Matched by position from the end of the list: the last item quits to the main
                // menu and the one before it opens the sound setting in state 7.
                if (StageData.menuItems.length - 1 == this.menuSelection) {
                    System.out.println("quit");
                    super.canvas.setScreen(super.canvas.menuScreen);
                    super.canvas.menuScreen.resetState();
                } else if (StageData.menuItems.length - 2 == this.menuSelection) {
                    //sound setting
                    this.state = 7;
                }
                break;
        }
    }

    /**
     * On activation wraps the selected item's text, returns to play and builds a new Board, either
     * generating a puzzle at UiRenderer.difficulty or restoring UiRenderer.currentScene. On
     * deactivation it drops the Board and the text, so paint and onKey must not run until the next
     * activation.
     */
    public final void setActive(boolean active) {
        if (active) {
            messageLines = Draw.wrapText(StageData.itemInfo[selectedCell][1], 220, "");
            this.resetState();

            game = new Board();
            if (newGame) {
                game.setStartOffset(UiRenderer.difficulty, false);
            } else {
                game.restore(UiRenderer.currentScene);
            }

        } else {
            game = null;
            messageLines = null;
        }
    }

    /**
     * Draws the view for the current state; the play view and the check view share the 24 px grid
     * from (12, 75), and the end screens share one tiled-panel pattern.
     */
    public final void paint(Graphics g) {
        switch (this.state) {
            case 0: {
                if (game.generated) {
                    drawGame(g);
                } else {
                    // Until the Board reports generated, a black waiting screen is shown and each
                    // paint sleeps 20 ms, slowing repaints during generation.
                    UiRenderer.fillBackground(g, 0x000000);
                    g.setColor(0x00ffffff);
                    g.drawString("关卡生成中...", 120, 145 - 1, Graphics.TOP | Graphics.HCENTER);
                    g.drawString("请耐心等待...", 120, 145 + 31, Graphics.TOP | Graphics.HCENTER);
                    try {
                        Thread.sleep(20);
                    } catch (java.lang.InterruptedException e) {
                    }
                }
            }
            break;
            case 1: //treasures
            {
                int itemWidth = 220;
                int itemHeight = 241;
                int itemX = (240 - itemWidth) / 2;
                int itemY = 47;
                g.setColor(0xa5ae63);
                g.fillRect(itemX, itemY, itemWidth, itemHeight);

                Draw.drawTiled(g, panelImage, itemX, itemY, itemWidth, itemHeight, Draw.fillMode);

                g.setClip(0, 0, 240, 320);
                //items
                for (int i = 0; i < 6; i++) {
                    g.drawImage(treasureBoxImage, 10 + 26 * i, itemY, Graphics.TOP | Graphics.LEFT);
                    Draw.drawRegion(g, this.treasuresImage, 10 + 26 * i + 3, itemY + 3, 16 * i, 0, 16, 16);
                }
                for (int i = 6; i < 9; i++) {
                    g.drawImage(treasureBoxImage, 10 + 26 * (i - 6), itemY + 26, Graphics.TOP | Graphics.LEFT);
                    Draw.drawRegion(g, this.treasuresImage, 10 + 26 * (i - 6) + 3, itemY + 3 + 26, 16 * i, 0, 16, 16);
                }
                // The cursor is centred 11 px into its slot; item 7 gives x = 10 + 26 + 11 = 47
                // and y = 47 + 26 = 73.
                int x = 10 + 26 * (selectedCell % 6) + 11;
                int y = itemY + 26 * (selectedCell / 6);
                g.drawImage(treasureCursorImage, x, y, Graphics.HCENTER | Graphics.VCENTER);
                g.setClip(0, 0, 240, 320);

                Draw.drawRegion(g, this.buttonTextImage, 10, 99, 0, 13 * 3, 26, 13);
                Draw.drawRegion(g, this.buttonTextImage, 10, 99 + 16, 0, 13 * 8, 52, 13);
                // The selected item's remaining uses, shown against a fixed 9.
                Draw.drawFontText(g, asciiFont, 7, String.valueOf(UiRenderer.itemCounts[selectedCell]) + "/" + String.valueOf(9), 62, 119, false);
                // Item names are stacked 13 px apart in one image, so item n starts at y 13n.
                Draw.drawRegion(g, this.treasureNameImage, 39, 99, 0, 13 * selectedCell, 49, 13);


                g.setClip(0, 0, 240, 320);
                g.setColor(0xffffff);
                int msgX = itemX;
                int msgY = itemY + 84;
                // Description lines start 84 px below the panel top and are 16 px apart.
                for (int i = 0; i < messageLines.size(); i++) {
                    String desc = (String) messageLines.elementAt(i);
                    g.drawString(desc, msgX, msgY + 16 * i, Graphics.TOP | Graphics.LEFT);
                }
                g.setColor(0xffffff);
                Draw.drawText(g, panelImage, "使用", 2, 999);
                Draw.drawText(g, panelImage, "返回", 190, 999);
            }
            break;
            case 2: //menu
                drawMenu(g);
                break;
            case 3:
                g.setColor(0xffffff);
                g.fillRect(0, 37, 240, 283);
                // Check view, over the board's own 24 px cells from (12, 75), as the digit strips
                // hold 24 px glyphs.
                for (byte r = 0; r < 9; r++) {
                    for (byte c = 0; c < 9; c++) {
                        g.setColor(0x0);
                        g.drawRect(0, 0, 176, 208);
                        Cell cell = game.grid.cellAt(r, c);
                        byte v = cell.value;
                        g.setClip(0, 0, 240, 320);
                        if (cell.fixed) {
                            g.setColor(0xdcdcdc);
                            g.fillRect(12 + c * 24, 75 + (r) * 24, 24, 24);
                            Draw.drawRegion(g, this.digitsImage, 12 + c * 24, 75 + (r) * 24, v * 24, 0, 24, 24);
                        } else if (0 != v && v != cell.solution) {
                            // wrong entry
                            g.setColor(0xff0000);
                            g.fillRect(12 + c * 24, 75 + (r) * 24, 24, 24);
                            Draw.drawRegion(g, digitsRedImage, 12 + c * 24, 75 + (r) * 24, v * 24, 0, 24, 24);
                        } else {
                            Draw.drawRegion(g, this.digitsImage, 12 + c * 24, 75 + (r) * 24, v * 24, 0, 24, 24);
                        }
                    }
                }
                break;
            case 4: { //completed
                int itemWidth = 220;
                int itemHeight = 48;
                int itemX = (240 - itemWidth) / 2;
                int itemY = 150;
                g.setColor(0xa5ae63);
                g.fillRect(itemX, itemY, itemWidth, itemHeight);

                Draw.drawTiled(g, panelImage, itemX, itemY, itemWidth, itemHeight, Draw.fillMode);

                g.setClip(0, 0, 240, 320);
                g.setColor(0xffffff);
                g.drawString("恭喜过关！", 120, itemY, Graphics.TOP | Graphics.HCENTER);

                // elapsedText still holds the last play frame's value, since update switched to
                // this state and paused the Board.
                g.drawString("用时: " + elapsedText, 120, itemY + 16, Graphics.TOP | Graphics.HCENTER);
            }
            break;
            case 5: {
                int itemWidth = 220;
                int itemHeight = 48;
                int itemX = (240 - itemWidth) / 2;
                int itemY = 150;
                g.setColor(0xa5ae63);
                g.fillRect(itemX, itemY, itemWidth, itemHeight);

                Draw.drawTiled(g, panelImage, itemX, itemY, itemWidth, itemHeight, Draw.fillMode);

                g.setClip(0, 0, 240, 320);
                g.setColor(0xffffff);
                g.drawString("闯关失败！", 120, itemY, Graphics.TOP | Graphics.HCENTER);
            }
            break;
            case 6: {
                int itemWidth = 220;
                int itemHeight = 262;
                int itemX = (240 - itemWidth) / 2;
                int itemY = 10;
                g.setColor(0xa5ae63);
                g.fillRect(itemX, itemY, itemWidth, itemHeight);

                Draw.drawTiled(g, panelImage, itemX, itemY, itemWidth, itemHeight, Draw.fillMode);

                g.setClip(0, 0, 240, 320);
                g.setColor(0xffffff);
                g.drawString("按任意键继续...", 120, itemY, Graphics.TOP | Graphics.HCENTER);


                itemY = 290;
                itemHeight = 18;
                g.setColor(0xa5ae63);
                g.fillRect(itemX, itemY, itemWidth, itemHeight);

                Draw.drawTiled(g, panelImage, itemX, itemY, itemWidth, itemHeight, Draw.fillMode);

                g.setClip(0, 0, 240, 320);
                g.setColor(0xffffff);
                g.drawString("按任意键继续...", 120, itemY, Graphics.TOP | Graphics.HCENTER);

            }
            break;

            case 7: //sound menu
                // Volume control drawn at (120, 192); onKey in state 7 changes
                // UiRenderer.soundVolume.
                UiRenderer.drawSoundSettings(g, 120, 192);
                break;
            case 8: //tips
                UiRenderer.drawMenuItem(g, this.message, 0);
                break;
            case 99:
                UiRenderer.fillBackground(g, 0x000000);
                // Suspended view: a black screen asking for the right soft key, which onKey
                // handles in state 99.
                UiRenderer.drawMenuItem(g, "按右软键继续", 0);
                break;
        }
    }

    /**
     * Turns sound off, waits a second, then starts the music again if there is a player.
     */
    public final void showNotify() {
        // Only a return from the help screen restarts music here, clearing helpShown first; after
        // any other hide the music waits for the right-soft-key handler of state 99.
        if (UiRenderer.helpShown) {
            UiRenderer.helpShown = false;
            try {
                Thread.sleep(1000L);
            } catch (Exception e) {
            }
            if (super.canvas.music != null) {
                super.canvas.music.play(0, -1);
            }
        }
    }
}

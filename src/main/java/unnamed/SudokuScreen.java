/*
 * Runs the in-game screen of a timed 9x9 Sudoku level as a state machine keyed by `state`.
 * setActive builds a Board, either fresh or restored from UiRenderer.currentScene, and the screen
 * then runs in three paths. update checks for a win or a timeout while playing. onKey routes each
 * key by state to digit entry and cursor moves, the item screen, the pause menu, options or the
 * result screens. paint draws the view that matches the state. Progress lives in UiRenderer
 * statics (cash, levelCash, itemCounts, unlocked) and the static itemFlags, and saveGame and
 * loadGame persist it: the grid goes through SaveStore and the other values go to a single record
 * store record. Items are taken from itemCounts before their effect runs and are handed back when
 * the effect cannot apply.
 */
package unnamed;

import Engine.Midlet;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Enumeration;
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreNotFoundException;

public final class SudokuScreen extends GameScreen {
    /**
     * State to return to when the right key leaves STATE_PAUSE. hideNotify sets it and also reads
     * it to decide whether the board needs pausing.
     */
    public int pausedState;
    private boolean firstEntry = true;
    private static final int GRID_SIZE = 9;
    /**
     * Pixel size of one cell, and the width of one digit frame in the digit strips. The 9x9 board
     * spans 216 px, drawn from x=12 and y=75.
     */
    private static final int CELL_SIZE = 24;
    private static final int PANEL_COLOR = 10858083;

    /**
     * Values of `state`. STATE_PAUSE is 99 so it stays clear of the sequential states, and
     * hideNotify tests for the literal 99.
     */
    private static final int STATE_PLAYING = 0;
    private static final int STATE_ITEM_USE = 1;
    private static final int STATE_MENU = 2;
    private static final int STATE_CHECK = 3;
    private static final int STATE_LEVEL_WIN = 4;
    private static final int STATE_GAME_LOSE = 5;
    private static final int STATE_ENDING = 6;
    private static final int STATE_OPTIONS = 7;
    private static final int STATE_MESSAGE = 8;
    private static final int STATE_END_GAME = 9;
    private static final int STATE_PAUSE = 99;

    private Image portraitImage;
    private Image digitsBImage;
    private Image digitsImage;
    private Image topBoardImage;
    private Image numberImage;
    private Image treasureImage;
    private Image treasureBoxImage;
    private Image treasureCursorImage;
    private Image asciiImage;
    private Image treasureNameImage;
    private Image buttonTextImage;
    private Image panelImage;
    private Vector itemDescription;
    /**
     * Level index used into UiRenderer.levelRewards, levelCash and unlocked, and as the frame
     * column (level*43) in the portrait strip.
     */
    public int level;
    /**
     * Level selected on the treasure screen after a win. The value 6 sends the game to
     * STATE_END_GAME instead.
     */
    private int nextStep;
    /**
     * Counts update calls and wraps back to 0 once it passes 65536.
     */
    private long frameCounter;
    /**
     * Level time limit in seconds, compared against whole seconds since board.startTime. 1200
     * gives twenty minutes.
     */
    private int timeLimit;
    /**
     * When true, setActive starts a new puzzle. When false, it restores the scene loaded into
     * UiRenderer.currentScene and then sets this back to true.
     */
    public boolean freshStart;
    /**
     * Saved candidatesEnabled flag, copied to the board when a saved game is restored.
     */
    public boolean resumeFlag;
    /**
     * Selected pause-menu entry, and the first and last entries of the scrolling window.
     * visibleEnd stays -1 while every entry fits.
     */
    private int menuIndex;
    private int firstVisibleItem;
    private int visibleEnd;
    /**
     * Saved cursor column (startX) and row (startY). Both start at 4, the centre cell, and
     * saveGame writes them from board.cursorCol and cursorRow.
     */
    private byte startX;
    private byte startY;
    /**
     * Selected item on the item screen, kept between 0 and 8 by wrap-around in onKey.
     */
    private int itemIndex;
    /**
     * Set when a once-per-level item is picked a second time. It shows a notice on the item
     * screen, and the next confirm press only clears it.
     */
    public boolean alreadyUsed;
    /**
     * Per-item use markers. Indices 5 to 8 are set to 1 when used, and indices 5 and 6 block a
     * second use. setActive clears all of them for a fresh level, and they are saved with the
     * game.
     */
    public static int itemFlags[];
    /**
     * Volume captured when the options screen takes its first key, so that cancelling can put it
     * back.
     */
    private int savedSetting;
    private int state;
    public Board board;
    public String message;
    /**
     * Elapsed-time text refreshed by each drawBoard call. The level-win panel shows the last value
     * written.
     */
    private String elapsedTime;
    private static final Random random = new Random();

    static {
        // Nine entries, one per item index 0..8, matching itemCounts as indexed by itemIndex.
        itemFlags = new int[]{0, 0, 0, 0, 0, 0, 0, 0, 0};
    }

    public SudokuScreen() {
        this.savedSetting = 0;
        this.pausedState = 0;
        this.state = STATE_PLAYING;
        this.portraitImage = null;
        this.digitsBImage = null;
        this.digitsImage = null;
        this.topBoardImage = null;
        this.numberImage = null;
        this.portraitImage = null;
        this.treasureImage = null;
        this.treasureBoxImage = null;
        this.treasureCursorImage = null;
        this.asciiImage = null;
        this.treasureNameImage = null;
        this.buttonTextImage = null;
        this.panelImage = null;
        this.itemDescription = null;
        this.level = 0;
        this.nextStep = 0;
        this.frameCounter = 0L;
        this.timeLimit = 1200;
        this.freshStart = true;
        this.resumeFlag = false;
        this.menuIndex = 0;
        this.firstVisibleItem = 0;
        // -1 marks "window not measured yet". drawMenu sets the real end only when the list is
        // longer than the window.
        this.visibleEnd = -1;
        // 4 is the middle of a 0..8 grid, so a board with no saved cursor starts centred.
        this.startX = 4;
        this.startY = 4;
        this.itemIndex = 0;
        this.alreadyUsed = false;
    }

    public void resetItemState() {
        // Called from setActive, so each activation begins in play with no pending used-item
        // notice.
        this.state = STATE_PLAYING;
        this.alreadyUsed = false;
    }

    // -------------------- Resource Load/Release --------------------

    public void loadImages() {
        // paint uses these images, so this must run before the screen draws. releaseImages drops
        // the references again.
        this.topBoardImage = UiRenderer.loadImage("main_topboard.png");
        this.portraitImage = UiRenderer.loadImage("portrait_small.png");
        this.digitsImage = UiRenderer.loadImage("digitsc.png");
        this.digitsBImage = UiRenderer.loadImage("digitsb.png");
        this.numberImage = UiRenderer.loadImage("number_s.png");
        this.treasureImage = UiRenderer.loadImage("treasures.png");
        this.treasureBoxImage = UiRenderer.loadImage("treasure_box.png");
        this.treasureCursorImage = UiRenderer.loadImage("treasure_cursor.png");
        this.asciiImage = UiRenderer.loadImage("ascii.png");
        this.treasureNameImage = UiRenderer.loadImage("treasurename.png");
        this.buttonTextImage = UiRenderer.loadImage("button_text.png");
        this.panelImage = UiRenderer.loadImage("db3.png");
    }

    public void releaseImages() {
        // Nulls every image reference so the images can be collected while the screen is not in
        // use.
        this.portraitImage = null;
        this.digitsBImage = null;
        this.digitsImage = null;
        this.topBoardImage = null;
        this.numberImage = null;
        this.portraitImage = null;
        this.treasureImage = null;
        this.treasureBoxImage = null;
        this.treasureCursorImage = null;
        this.asciiImage = null;
        this.treasureNameImage = null;
        this.buttonTextImage = null;
        this.panelImage = null;
    }

    // -------------------- Persistence --------------------

    public boolean loadGame() {
        try {
            // Cleared first so that a failed SaveStore.load leaves it null, and the null check at
            // the end then reports failure.
            UiRenderer.currentScene = null;
            UiRenderer.currentScene = SaveStore.load("arcadegird");
        }
        catch (Exception e) {
            System.out.println("arcade_loadgame " + e.toString());
        }
        try {
            // With createIfNecessary false, openRecordStore throws RecordStoreNotFoundException
            // when nothing has been saved yet, and the catch below only logs it.
            RecordStore rs = RecordStore.openRecordStore("arcadedata", false);
            byte[] recordData;
            try {
                // Record ID 1 is the only record, added by saveGame's first save to an empty
                // store.
                recordData = rs.getRecord(1);
            }
            finally {
                // The store is closed before parsing, whether or not getRecord succeeded.
                rs.closeRecordStore();
            }

            ByteArrayInputStream bais = new ByteArrayInputStream(recordData);
            DataInputStream dis = new DataInputStream(bais);
            // Reads must stay in the same order and count as the writes in saveGame. If a read
            // fails partway, the fields already read keep their new values and the rest keep their
            // old ones.
            this.level = dis.readInt();
            UiRenderer.cash = dis.readInt();
            int i;
            for (i = 0; i < UiRenderer.levelCash.length; ++i) {
                UiRenderer.levelCash[i] = dis.readInt();
            }
            for (i = 0; i < UiRenderer.itemCounts.length; ++i) {
                UiRenderer.itemCounts[i] = dis.readInt();
            }
            for (i = 0; i < UiRenderer.unlocked.length; ++i) {
                UiRenderer.unlocked[i] = dis.readBoolean();
            }
            this.startX = dis.readByte();
            this.startY = dis.readByte();
            this.resumeFlag = dis.readBoolean();
            for (i = 0; i < itemFlags.length; ++i) {
                itemFlags[i] = dis.readInt();
            }
            dis.close();
            bais.close();
        }
        catch (RecordStoreNotFoundException e) {
            System.out.println("loadgame:" + e.toString());
        }
        catch (Exception e) {
            System.out.println("loadgame:" + e.toString());
        }
        // Only the grid load decides the result. A missing or truncated data record is logged and
        // ignored.
        if (null == UiRenderer.currentScene) {
            return false;
        }
        return true;
    }

    private boolean saveGame() {
        // Grid save result; it becomes the return value unless writing the data record throws.
        boolean saved = SaveStore.save(this.board.grid, "arcadegird");
        try {
            int j;
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            DataOutputStream dos = new DataOutputStream(baos);
            // The record layout is fixed: level, cash, levelCash, itemCounts, unlocked,
            // cursor column, cursor row, candidatesEnabled, then itemFlags. loadGame reads it back
            // in exactly this order with the same array lengths. Reordering a write, or resizing
            // an array between a save and a load, shifts every value after it.
            dos.writeInt(this.level);
            dos.writeInt(UiRenderer.cash);
            for (j = 0; j < UiRenderer.levelCash.length; ++j) {
                dos.writeInt(UiRenderer.levelCash[j]);
            }
            for (j = 0; j < UiRenderer.itemCounts.length; ++j) {
                dos.writeInt(UiRenderer.itemCounts[j]);
            }
            for (j = 0; j < UiRenderer.unlocked.length; ++j) {
                dos.writeBoolean(UiRenderer.unlocked[j]);
            }
            dos.writeByte(this.board.cursorCol);
            dos.writeByte(this.board.cursorRow);
            dos.writeBoolean(this.board.candidatesEnabled);
            j = 0;
            while (j < itemFlags.length) {
                dos.writeInt(itemFlags[j]);
                ++j;
            }
            byte[] byteData = baos.toByteArray();
            // createIfNecessary is true here, so the first save creates the store.
            RecordStore rs = RecordStore.openRecordStore("arcadedata", true);
            try {
                int j2 = rs.getNumRecords();
                // An empty store gets its first record through addRecord. Later saves overwrite
                // record 1 in place, so the store never holds more than one record.
                if (j2 == 0) {
                    rs.addRecord(byteData, 0, byteData.length);
                } else {
                    rs.setRecord(1, byteData, 0, byteData.length);
                }
            }
            finally {
                rs.closeRecordStore();
            }

            System.gc();
        }
        catch (Exception e) {
            System.out.println("arcadesudoku saveGame() error.");
            e.printStackTrace();
            // Any failure while writing the data record reports false, even if the grid was saved.
            return false;
        }
        return saved;
    }

    // -------------------- Core Update --------------------

    @Override
    public void update() {
        // Kept within 0..65536 so the long counter cannot grow without bound.
        ++this.frameCounter;
        if (this.frameCounter > 65536L) {
            this.frameCounter = 0L;
        }
        switch (this.state) {
            case STATE_PLAYING: {
                // A win needs a generated board whose grid reports solved and whose entries
                // Board.isCorrect accepts. The board is paused so the clock stops on the win
                // panel.
                if (this.board.generated && this.board.grid.isSolved() && this.board.isCorrect()) {
                    this.state = STATE_LEVEL_WIN;
                    this.board.pause();
                    return;
                }
                // Whole seconds since board.startTime. For example, 1 200 500 ms elapsed gives
                // 1200, which meets timeLimit=1200 and ends the level as a loss.
                long curTime = (System.currentTimeMillis() - this.board.startTime) / 1000L;
                if (this.board.generated && curTime >= this.timeLimit) {
                    this.state = STATE_GAME_LOSE;
                    this.board.pause();
                }
                break;
            }
            default: {
                break;
            }
        }
    }

    // -------------------- Input Handling --------------------

    @Override
    public void onKey(int keyCode) {
        // Navigation uses the game action, while digits and the star and pound keys are matched on
        // the raw key code.
        int gameKey = this.gameAction;
        switch (this.state) {
            case STATE_PLAYING: {
                if (!this.board.generated) {
                    return;
                }
                // Key codes 48..57 are the '0'..'9' keys, so digit ranges over 0..9, and 0 is
                // passed to inputDigit as well.
                if (keyCode >= 48 && keyCode <= 57) {
                    byte digit = (byte)(keyCode - 48);
                    this.board.inputDigit(digit);
                    return;
                }
                // '#' (35) opens the item screen and pauses the board clock. '*' (42) is swallowed
                // so it never reaches the game-action switch.
                if (35 == keyCode) {
                    this.state = STATE_ITEM_USE;
                    this.board.pause();
                    return;
                }
                if (42 == keyCode) {
                    return;
                }
                // MIDP game actions: UP=1, DOWN=6, LEFT=2, RIGHT=5. moveCursor takes the column
                // step first and the row step second.
                switch (gameKey) {
                    case -6: {
                        this.state = STATE_MENU;
                        this.menuIndex = 0;
                        this.firstVisibleItem = 0;
                        this.visibleEnd = -1;
                        this.board.pause();
                        return;
                    }
                    case 1: {
                        this.board.moveCursor((byte) 0, (byte) -1);
                        return;
                    }
                    case 6: {
                        this.board.moveCursor((byte) 0, (byte) 1);
                        return;
                    }
                    case 2: {
                        this.board.moveCursor((byte) -1, (byte) 0);
                        return;
                    }
                    case 5: {
                        this.board.moveCursor((byte) 1, (byte) 0);
                        return;
                    }
                }
                return;
            }
            case STATE_ITEM_USE: {
                // Digit keys 1..9 do nothing on this screen. Every other key goes to the
                // game-action switch.
                if (keyCode <= 48 || keyCode > 57) {
                    switch (gameKey) {
                        case -7: {
                            System.out.println("continue game ");
                            this.state = STATE_PLAYING;
                            this.board.resume();
                            return;
                        }
                        case 2:
                        case 1: {
                            // Up and left step back and wrap from 0 to 8; down and right step
                            // forward and wrap from 8 to 0. Each move re-wraps the description
                            // text to 220 px for the newly selected item.
                            --this.itemIndex;
                            if (this.itemIndex < 0) {
                                this.itemIndex = 8;
                            }
                            this.itemDescription = Draw.wrapText(StageData.itemInfo[this.itemIndex][1], 220, "");
                            return;
                        }
                        case 5:
                        case 6: {
                            ++this.itemIndex;
                            if (this.itemIndex > 8) {
                                this.itemIndex = 0;
                            }
                            this.itemDescription = Draw.wrapText(StageData.itemInfo[this.itemIndex][1], 220, "");
                            return;
                        }
                        case -6:
                        case 8: {
                            // With the used-item notice showing, confirm only dismisses it and no
                            // item is spent.
                            if (this.alreadyUsed) {
                                this.alreadyUsed = false;
                                return;
                            }
                            // An item with a count of 0 does nothing. Otherwise one is taken here
                            // first, and the branches that can fail add it back.
                            if (UiRenderer.itemCounts[this.itemIndex] > 0) {
                                --UiRenderer.itemCounts[this.itemIndex];
                                switch (this.itemIndex) {
                                    case 0: {
                                        this.board.resume();
                                        // Items 0 and 3 both call setTimer with the level limit,
                                        // passing 5 and 10 respectively, and return to play.
                                        this.board.setTimer(this.timeLimit, 5);
                                        this.state = STATE_PLAYING;
                                        break;
                                    }
                                    case 2: {
                                        // Returns false when the cursor is on a fixed cell, and
                                        // the count is then refunded.
                                        boolean returnData = this.revealCell();
                                        if (!returnData) {
                                            ++UiRenderer.itemCounts[this.itemIndex];
                                        }
                                        this.state = STATE_PLAYING;
                                        this.board.resume();
                                        break;
                                    }
                                    case 1: {
                                        // Returns false when there are no empty cells, and the
                                        // count is then refunded.
                                        boolean returnData = this.fillRandomCell();
                                        if (!returnData) {
                                            ++UiRenderer.itemCounts[this.itemIndex];
                                        }
                                        this.state = STATE_PLAYING;
                                        this.board.resume();
                                        break;
                                    }
                                    case 3: {
                                        this.board.resume();
                                        this.board.setTimer(this.timeLimit, 10);
                                        this.state = STATE_PLAYING;
                                        break;
                                    }
                                    case 5: {
                                        // Items 5 and 6 work once per level. A repeat is refunded
                                        // and raises the notice, and play stays on the item
                                        // screen.
                                        if (1 == itemFlags[5]) {
                                            this.alreadyUsed = true;
                                            ++UiRenderer.itemCounts[this.itemIndex];
                                        } else {
                                            this.state = STATE_PLAYING;
                                            this.board.resume();
                                            itemFlags[5] = 1;
                                            this.grantSmallTimeBonus();
                                        }
                                        break;
                                    }
                                    case 6: {
                                        if (1 == itemFlags[6]) {
                                            this.alreadyUsed = true;
                                            ++UiRenderer.itemCounts[this.itemIndex];
                                        } else {
                                            this.state = STATE_PLAYING;
                                            this.board.resume();
                                            itemFlags[6] = 1;
                                            this.grantLargeTimeBonus();
                                        }
                                        break;
                                    }
                                    case 4: {
                                        // The count is kept spent even when fixWrongCell finds no
                                        // wrong entry; the outcome is only logged.
                                        boolean magicGrassResult = this.fixWrongCell();
                                        if (magicGrassResult) {
                                            System.out.println("magic_Grass: true \u6709\u9519");
                                        } else {
                                            System.out.println("magic_Grass: false \u6ca1\u9519\u7684");
                                        }
                                        this.state = STATE_PLAYING;
                                        this.board.resume();
                                        break;
                                    }
                                    case 7: {
                                        // Already-enabled candidates refund the item, but
                                        // itemFlags[7] is set either way.
                                        boolean candidatesEnabled = this.enableCandidates();
                                        if (!candidatesEnabled) {
                                            ++UiRenderer.itemCounts[this.itemIndex];
                                        }
                                        itemFlags[7] = 1;
                                        this.state = STATE_PLAYING;
                                        this.board.resume();
                                        break;
                                    }
                                    case 8: {
                                        // Shows the solution-check view painted under
                                        // STATE_CHECK. The board stays paused until any
                                        // key returns to play.
                                        itemFlags[8] = 1;
                                        this.state = STATE_CHECK;

                                        break;
                                    }
                                }
                            }

                            return;
                        }
                    }
                }
                return;
            }
            case STATE_MENU: {
                this.handleMenuAction(gameKey);
                return;
            }
            case STATE_CHECK: {
                // Any key leaves the solution-check view and restarts the board clock.
                this.state = STATE_PLAYING;
                this.board.resume();
                return;
            }
            case STATE_LEVEL_WIN: {
                // Example: cash 100 with a reward of 30 becomes 130, and this level's levelCash
                // entry drops by 30. The win panel's key press leads here.
                this.state = STATE_ENDING;
                // The level reward is added to cash and subtracted from that level's
                // threshold entry.
                UiRenderer.cash += UiRenderer.levelRewards[this.level];
                UiRenderer.levelCash[this.level] -= UiRenderer.levelRewards[this.level];
                // The next level is unlocked only when one exists in unlocked. nextStep is level+1
                // in both branches.
                if (this.level < UiRenderer.unlocked.length - 1) {
                    UiRenderer.unlocked[this.level + 1] = true;
                    this.nextStep = this.level + 1;
                } else {
                    this.nextStep = this.level + 1;
                }
                return;
            }
            case STATE_GAME_LOSE: {
                // A loss costs 20 cash, floored at 0. For example, 15 cash becomes 0 instead of
                // -5.
                UiRenderer.cash -= 20;
                if (UiRenderer.cash < 0) {
                    UiRenderer.cash = 0;
                }
                super.canvas.setScreen(super.canvas.treasureScreen);
                super.canvas.treasureScreen.startIntro();
                return;
            }
            case STATE_ENDING: {
                // A nextStep of 6 shows the final screen. Any other value opens the treasure
                // screen with that level selected.
                if (6 == this.nextStep) {
                    this.state = STATE_END_GAME;
                    this.nextStep = 0;

                } else {
                    super.canvas.setScreen(super.canvas.treasureScreen);
                    super.canvas.treasureScreen.startIntro();
                    super.canvas.treasureScreen.setSelectedIndex(this.nextStep);
                }
                return;
            }
            case STATE_OPTIONS: {
                // The first key on the options screen records the current volume before that same
                // key is handled.
                if (this.firstEntry) {
                    this.savedSetting = UiRenderer.soundVolume;
                    this.firstEntry = false;
                }
                switch (gameKey) {
                    case -7: {
                        // Cancel restores the recorded volume and re-arms firstEntry for the next
                        // visit.
                        UiRenderer.soundVolume = this.savedSetting;
                        this.firstEntry = true;
                        this.state = STATE_MENU;

                        return;
                    }
                    case -6:
                    case 8: {
                        // Confirm saves the setting, then mutes at volume 0 or unmutes and
                        // restarts track 0.
                        UiRenderer.saveSoundSetting();
                        this.firstEntry = true;
                        this.state = STATE_MENU;
                        if (UiRenderer.soundVolume == 0) {
                            super.canvas.music.soundControl.setMute(true);

                            return;
                        }
                        super.canvas.music.soundControl.setMute(false);
                        super.canvas.music.play(0, -1);

                        return;
                    }
                    case 5: {
                        // Right jumps straight to 9 and left to 0, so the volume is effectively on
                        // or off.
                        if (UiRenderer.soundVolume < 9) {
                            UiRenderer.soundVolume = 9;

                            return;
                        }
                        return;
                    }
                    case 2: {
                        if (UiRenderer.soundVolume > 0) {
                            UiRenderer.soundVolume = 0;

                            return;
                        }
                        return;
                    }
                }
                return;
            }
            case STATE_MESSAGE: {
                this.state = STATE_MENU;
                return;
            }
            case STATE_END_GAME: {
                // Finishing the game resets progress: only the first two levels stay unlocked,
                // cash goes back to 100, and all item counts are cleared. Nothing here saves
                // the reset.
                for (int i = 0; i < UiRenderer.unlocked.length; ++i) {
                    if (i < 2) {
                        UiRenderer.unlocked[i] = true;

                    } else {
                        UiRenderer.unlocked[i] = false;

                    }
                }
                UiRenderer.cash = 100;
                for (int i = 0; i < UiRenderer.itemCounts.length; ++i) {
                    UiRenderer.itemCounts[i] = 0;
                }
                super.canvas.setScreen(super.canvas.menuScreen);
                super.canvas.menuScreen.resetState();
                return;
            }
            case STATE_PAUSE: {
                // Only the -7 key leaves the pause. The board clock restarts only when the
                // restored state is playing, because other states keep it paused.
                if (-7 == gameKey) {
                    this.state = this.pausedState;
                    if (this.board != null && this.board.generated && 0 == this.state) {
                        this.board.resume();
                    }
                    try {
                        // This sleep blocks the calling thread for one second before the music
                        // starts again.
                        Thread.sleep(1000L);
                    }
                    catch (Exception e) {
                    }
                    if (super.canvas.music != null) {
                        super.canvas.music.play(0, -1);
                    }
                }
            }
        }
    }

    /**
     * Called when the screen is hidden. It stops the music and, unless the help screen is up or
     * the game is already paused, enters STATE_PAUSE while remembering the current state.
     */
    public void hideNotify() {
        if (super.canvas.music != null) {
            super.canvas.music.stop();
            if (!UiRenderer.helpShown && 99 != this.state) {
                this.pausedState = this.state;
                this.state = STATE_PAUSE;
            }
        }
        // The clock is paused only when the remembered state was playing, since the item, menu and
        // result states paused it already.
        if (this.board != null && this.board.generated && 0 == this.pausedState) {
            this.board.pause();
        }
    }

    /**
     * Moves the pause-menu selection with wrap-around, keeps the scroll window around the
     * selection, and runs the chosen entry. Entries 0..3 are fixed actions, while the last two are
     * matched by their distance from the end of StageData.menuItems.
     */
    private void handleMenuAction(int gameKey) {
        // menuCount is taken from StageData.menuItems, so the number of entries comes from that
        // table.
        int menuCount = StageData.menuItems.length;
        switch (gameKey) {
            case -7: {
                this.state = STATE_PLAYING;
                this.board.resume();
                break;
            }
            case 1: {
                // Up from entry 0 wraps to the last entry.
                if (this.menuIndex > 0) {
                    --this.menuIndex;
                } else {
                    this.menuIndex = menuCount - 1;
                }
                // visibleEnd stays at -1 until drawMenu finds more items than fit, so the
                // window never scrolls for short lists.
                if (this.visibleEnd <= 0) break;
                // The window scrolls back one step only when the selection moves above its first
                // row.
                if (this.menuIndex < this.firstVisibleItem && this.firstVisibleItem > 0) {
                    --this.firstVisibleItem;
                    --this.visibleEnd;
                }
                break;
            }
            case 6: {
                if (this.menuIndex < menuCount - 1) {
                    ++this.menuIndex;
                } else {
                    this.menuIndex = 0;
                }
                if (this.visibleEnd <= 0) break;
                // The window scrolls forward one step when the selection passes its last row, as
                // long as the window has not reached the end of the list.
                if (this.menuIndex > this.visibleEnd && this.visibleEnd < menuCount - 1) {
                    ++this.firstVisibleItem;
                    ++this.visibleEnd;
                }
                return;
            }
            case 8:
            case -6: {
                // Entry 0 resumes, 1 opens help, 2 saves and 3 loads. Saving always shows a result
                // message in STATE_MESSAGE, and a failed load shows StageData.messages[0].
                switch (this.menuIndex) {
                    case 0: {
                        this.state = STATE_PLAYING;
                        this.board.resume();
                        break;
                    }
                    case 2: {
                        if (this.saveGame()) {
                            this.state = STATE_MESSAGE;
                            this.message = "\u6e38\u620f\u4fdd\u5b58\u6210\u529f";
                            break;
                        }
                        this.state = STATE_MESSAGE;
                        this.message = "\u6e38\u620f\u4fdd\u5b58\u5931\u8d25";
                        break;
                    }
                    case 3: {
                        boolean loadSuccess = this.loadGame();
                        if (loadSuccess) {
                            // A successful load rebuilds the current board from the saved cursor,
                            // the candidates flag and the scene. With candidates on, the selected
                            // digit is taken from the cursor cell, which cellAt addresses as row
                            // then column.
                            this.board.updateCell(this.startX, this.startY);
                            this.board.candidatesEnabled = this.resumeFlag;
                            this.board.restore(UiRenderer.currentScene);
                            if (this.resumeFlag) {
                                byte value = this.board.grid.cellAt(this.startY, this.startX).value;
                                this.board.setSelectedDigit(value);
                            } else {
                                // Without candidates, the red marks are cleared.
                                this.board.marks = null;
                            }
                            this.state = STATE_PLAYING;

                            break;
                        }
                        this.state = STATE_MESSAGE;
                        this.message = StageData.messages[0];

                        break;
                    }
                    case 1: {
                        // helpShown tells hideNotify not to pause, and tells showNotify to restart
                        // the music on return.
                        HelpScreen tipsScreen = new HelpScreen(super.canvas, true);
                        UiRenderer.helpShown = true;
                        Display.getDisplay(Midlet.instance).setCurrent(tipsScreen);

                        break;
                    }
                }
                // The last item leaves for the main menu and the one before it opens the options.
                // The check is by position from the end, not by a fixed index.
                if (StageData.menuItems.length - 1 == this.menuIndex) {
                    super.canvas.setScreen(super.canvas.menuScreen);
                    super.canvas.menuScreen.resetState();
                } else if (StageData.menuItems.length - 2 == this.menuIndex) {
                    this.state = STATE_OPTIONS;
                }
            }
        }
    }

    // -------------------- Board State Management --------------------

    @Override
    public void setActive(boolean active) {
        // Activation wraps the current item's description, resets item state and always builds a
        // new Board. Deactivation drops the board and the description.
        if (active) {
            this.itemDescription = Draw.wrapText(StageData.itemInfo[this.itemIndex][1], 220, "");
            this.resetItemState();
            this.board = new Board();
            if (this.freshStart) {

                // A fresh level passes (level-1)*5 to setStartOffset; level 3, for example, passes
                // 10. All itemFlags are cleared so once-per-level items work again.
                this.board.setStartOffset((this.level - 1) * 5, false);
                int i = 0;
                while (i < itemFlags.length) {
                    itemFlags[i] = 0;
                    ++i;
                }
            } else {
                // The restore path uses the values loadGame read: cursor column and row,
                // candidates flag, and the scene in UiRenderer.currentScene.
                this.board.updateCell(this.startX, this.startY);
                this.board.candidatesEnabled = this.resumeFlag;
                this.board.restore(UiRenderer.currentScene);
                if (this.resumeFlag) {
                    byte value = this.board.grid.cellAt(this.startY, this.startX).value;
                    this.board.setSelectedDigit(value);
                }
                // Restoring happens once; the next activation starts fresh unless freshStart is
                // cleared again.
                this.freshStart = true;

            }
        } else {
            this.board = null;
            this.itemDescription = null;
        }
    }

    @Override
    public void showNotify() {
        // Sound is turned off on exit, then the same one-second wait and music restart as when
        // leaving the pause.
        if (UiRenderer.helpShown) {
            // Runs only when returning from the help screen. Clearing the flag lets hideNotify
            // pause normally again, and the one-second sleep blocks the calling thread before
            // track 0 plays.
            UiRenderer.helpShown = false;
            try {
                Thread.sleep(1000L);
            }
            catch (Exception e) {
            }
            if (super.canvas.music != null) {
                super.canvas.music.play(0, -1);
            }
        }
    }

    // -------------------- Rendering --------------------

    @Override
    public void paint(Graphics graphics) {
        // Each state has its own view. STATE_OPTIONS and STATE_MESSAGE draw on top of the menu, so
        // the menu stays visible behind them.
        switch (this.state) {

            case STATE_PLAYING: {
                if (this.board.generated) {
                    this.drawBoard(graphics);
                    return;
                }
                // While the puzzle is still generating, a text screen is shown and each paint
                // sleeps 20 ms on the painting thread.
                UiRenderer.fillBackground(graphics, 0);
                graphics.setColor(16777215);
                graphics.drawString("关卡生成中...", 120, 144, 17);
                graphics.drawString("请耐心等待...", 120, 176, 17);
                try {
                    Thread.sleep(20L);
                }
                catch (InterruptedException e) {
                }
                return;
            }
            case STATE_ITEM_USE: {
                this.drawItemScreen(graphics);
                return;
            }
            case STATE_MENU: {
                this.drawMenu(graphics);
                return;
            }
            // Solution-check view: fixed cells have a grey background, non-zero entries that
            // differ from their solution are red with the alternate digit strip, and all other
            // cells are drawn plainly.
            case STATE_CHECK: {
                UiRenderer.fillBackground(graphics, 16777215);
                for (byte row = 0; row < GRID_SIZE; ++row) {
                    for (byte col = 0; col < GRID_SIZE; ++col) {
                        graphics.setColor(0, 0, 0);
                        graphics.drawRect(0, 0, 240, 320);
                        Cell cell = this.board.grid.cellAt(row, col);
                        byte digit = cell.value;
                        graphics.setClip(0, 0, 240, 320);
                        if (cell.fixed) {
                            graphics.setColor(220, 220, 220);
                            graphics.fillRect(12 + col * CELL_SIZE, 75 + row * CELL_SIZE, CELL_SIZE, CELL_SIZE);
                            Draw.drawRegion(graphics, this.digitsImage, 12 + col * CELL_SIZE, 75 + row * CELL_SIZE, digit * CELL_SIZE, 0, CELL_SIZE, CELL_SIZE);
                        } else if (0 != digit && digit != cell.solution) {
                            // wrong entries are highlighted in red
                            graphics.setColor(255, 0, 0);
                            graphics.fillRect(12 + col * CELL_SIZE, 75 + row * CELL_SIZE, CELL_SIZE, CELL_SIZE);
                            Draw.drawRegion(graphics, this.digitsBImage, 12 + col * CELL_SIZE, 75 + row * CELL_SIZE, digit * CELL_SIZE, 0, CELL_SIZE, CELL_SIZE);
                        } else {
                            Draw.drawRegion(graphics, this.digitsImage, 12 + col * CELL_SIZE, 75 + row * CELL_SIZE, digit * CELL_SIZE, 0, CELL_SIZE, CELL_SIZE);
                        }
                    }
                }
                return;
            }
            case STATE_OPTIONS: {
                this.drawMenu(graphics);
                UiRenderer.drawSoundSettings(graphics, 120, 192);
                return;
            }
            case STATE_MESSAGE: {
                this.drawMenu(graphics);
                UiRenderer.drawMenuItem(graphics, this.message, 0);
                return;
            }
            // Anchor 17 used by drawString across these views is HCENTER|TOP, so x=120 centres
            // text on a 240 px wide screen.
            case STATE_PAUSE: {
                UiRenderer.fillBackground(graphics, 0);
                UiRenderer.drawMenuItem(graphics, "按右软键继续", 0);
                return;
            }
            // The win panel shows the elapsedTime text captured by the last drawBoard before
            // update switched state, and the reward for the current level.
            case STATE_LEVEL_WIN: {
                graphics.setColor(PANEL_COLOR);
                graphics.fillRect(10, 150, 220, 48);
                Draw.drawTiled(graphics, this.panelImage, 10, 150, 220, 48, Draw.fillMode);
                graphics.setClip(0, 0, 240, 320);
                graphics.setColor(255, 255, 255);
                graphics.drawString("恭喜过关！", 120, 150, 17);
                graphics.drawString("用时: " + this.elapsedTime, 120, 166, 17);
                graphics.drawString("获得现金:  " + UiRenderer.levelRewards[this.level], 120, 182, 17);
                return;
            }
            case STATE_GAME_LOSE: {
                graphics.setColor(PANEL_COLOR);
                graphics.fillRect(10, 150, 220, 48);
                Draw.drawTiled(graphics, this.panelImage, 10, 150, 220, 48, Draw.fillMode);
                graphics.setClip(0, 0, 240, 320);
                graphics.setColor(255, 255, 255);
                graphics.drawString("闯关失败！", 120, 150, 17);
                graphics.drawString("输掉现金: 20", 120, 182, 17);

                return;
            }
            // Ending screen: the portrait for the finished level is cut from column level*43 of
            // the strip.
            case STATE_ENDING: {
                UiRenderer.fillBackground(graphics, 0);
                graphics.setColor(PANEL_COLOR);
                graphics.fillRect(10, 10, 220, 262);
                Draw.drawTiled(graphics, this.panelImage, 10, 10, 220, 262, Draw.fillMode);
                graphics.setClip(0, 0, 240, 320);
                graphics.setColor(255, 255, 255);
                graphics.drawString("你赢了！", 120, 57, 17);
                Draw.drawRegion(graphics, this.portraitImage, 98, 10, this.level * 43, 0, 43, 45);
                graphics.setColor(PANEL_COLOR);
                graphics.fillRect(10, 290, 220, 18);
                Draw.drawTiled(graphics, this.panelImage, 10, 290, 220, 18, Draw.fillMode);
                graphics.setClip(0, 0, 240, 320);
                graphics.setColor(255, 255, 255);
                graphics.drawString("按任意键继续...", 120, 290, 17);
                return;
            }
            case STATE_END_GAME: {
                UiRenderer.fillBackground(graphics, 0);
                // Final screen: a 215 px wide span of the portrait strip from x=43 across the top,
                // and frame 0 near the bottom.
                Draw.drawRegion(graphics, this.portraitImage, 12, 4, 43, 0, 215, 45);
                Draw.drawRegion(graphics, this.portraitImage, 98, 271, 0, 0, 43, 45);
                graphics.setColor(PANEL_COLOR);
                graphics.fillRect(10, 138, 220, 48);
                Draw.drawTiled(graphics, this.panelImage, 10, 138, 220, 48, Draw.fillMode);
                graphics.setClip(0, 0, 240, 320);
                graphics.setColor(255, 255, 255);
                graphics.drawString("恭喜通关！", 120, 138, 17);

                return;
            }
        }
    }

    /**
     * Draws the play view in layers: the top bar, all 81 cells, red overlays for board.marks, then
     * the box lines and the highlighted cursor. The lines and the cursor are drawn even if the
     * cell pass throws.
     */
    private void drawBoard(Graphics graphics) {
        try {
            int backgroundColor = 16777215;
            UiRenderer.fillBackground(graphics, backgroundColor);
            this.drawTopBar(graphics);
            graphics.setColor(0, 0, 0);


            graphics.drawRect(0, 0, 240, 320);
            // Cell (row, col) is drawn at x=12+col*24, y=75+row*24, and its digit frame is cut
            // from x=digit*24 in the strip, so a value of 0 uses the first frame. Fixed cells get
            // a grey background first.
            for (byte row = 0; row < GRID_SIZE; ++row) {
                for (byte col = 0; col < GRID_SIZE; ++col) {
                    Cell cell = this.board.grid.cellAt(row, col);
                    byte digit = cell.value;
                    graphics.setColor(255, 255, 255);
                    graphics.setClip(0, 0, 240, 320);
                    if (cell.fixed) {//是否为固定格子
                        graphics.setColor(220, 220, 220);
                        graphics.fillRect(12 + col * CELL_SIZE, 75 + row * CELL_SIZE, CELL_SIZE, CELL_SIZE);
                        Draw.drawRegion(graphics, this.digitsImage, 12 + col * CELL_SIZE, 75 + row * CELL_SIZE, digit * CELL_SIZE, 0, CELL_SIZE, CELL_SIZE);
                        continue;
                    }
                    Draw.drawRegion(graphics, this.digitsImage, 12 + col * CELL_SIZE, 75 + row * CELL_SIZE, digit * CELL_SIZE, 0, CELL_SIZE, CELL_SIZE);
                }
            }
            // Each marked position is repainted red with the alternate digit strip, so marks
            // always show above the normal cells.
            if (this.board.marks != null && !this.board.marks.isEmpty()) {
                Enumeration enumMarks = this.board.marks.elements();
                while (enumMarks.hasMoreElements()) {
                    Pos pos = (Pos)enumMarks.nextElement();
                    byte col = pos.col;
                    byte row = pos.row;
                    Cell cell = this.board.grid.cellAt(row, col);
                    byte digit = cell.value;
                    graphics.setColor(255, 0, 0);
                    graphics.fillRect(12 + col * CELL_SIZE, 75 + row * CELL_SIZE, CELL_SIZE, CELL_SIZE);
                    Draw.drawRegion(graphics, this.digitsBImage, 12 + col * CELL_SIZE, 75 + row * CELL_SIZE, digit * CELL_SIZE, 0, CELL_SIZE, CELL_SIZE);
                }
            }
        }
        catch (Exception e) {
            // If the cell pass fails, the free heap size is written at the top left instead.
            graphics.setColor(255, 0, 0);
            long mem = Runtime.getRuntime().freeMemory();
            graphics.drawString("mem:" + String.valueOf(mem), 10, 35, 0);
        }
        // Box separators sit on the 3-cell boundaries. For example, 75+3*24=147, so the 2 px line
        // at y=146 covers rows 146 and 147; x=83 and 155 match columns 84 and 156.
        graphics.setColor(255, 0, 0);
        graphics.setClip(0, 0, 240, 320);
        graphics.drawRect(12, 146, CELL_SIZE * GRID_SIZE - 1, 1);
        graphics.drawRect(12, 218, CELL_SIZE * GRID_SIZE - 1, 1);
        graphics.drawRect(83, 75, 1, CELL_SIZE * GRID_SIZE - 1);
        graphics.drawRect(155, 75, 1, CELL_SIZE * GRID_SIZE - 1);
        graphics.setColor(255, 255, 0);
        // The cursor cell is painted yellow last, so it covers any mark or fixed shading under it.
        Cell cell = this.board.grid.cellAt(this.board.cursorRow, this.board.cursorCol);
        byte digit = cell.value;
        graphics.fillRect(12 + this.board.cursorCol * CELL_SIZE, 75 + this.board.cursorRow * CELL_SIZE, CELL_SIZE, CELL_SIZE);
        Draw.drawRegion(graphics, this.digitsImage, 12 + this.board.cursorCol * CELL_SIZE, 75 + this.board.cursorRow * CELL_SIZE, digit * CELL_SIZE, 0, CELL_SIZE, CELL_SIZE);
        // Refreshed every frame so that the win panel, drawn after update pauses the board, can
        // still show the final time.
        this.elapsedTime = this.board.formatElapsed();
    }

    /**
     * Draws the top bar image, a red bar for the remaining time with an elapsed-seconds readout,
     * and two portraits: the current level's frame on the left and frame 0 on the right.
     */
    private void drawTopBar(Graphics graphics) {
        graphics.drawImage(this.topBoardImage, 0, 0, 20);
        // A paused board reports its frozen elapsed time. Otherwise the time is measured live from
        // startTime, so the bar holds still during pauses.
        long elapsedSeconds2 = this.board.paused ? this.board.pausedElapsed() / 1000L : (System.currentTimeMillis() - this.board.startTime) / 1000L;
        graphics.setColor(255, 0, 0);
        graphics.fillRect(76, 35, 1, 9);
        // The bar length is the remaining fraction of 109 px. Example: 600 of 1200 s elapsed gives
        // 600*109/1200 = 54.5, truncated to 54.
        int barLength = (int)((this.timeLimit - elapsedSeconds2) * 109L / this.timeLimit);

        graphics.fillRect(77, 34, barLength, 11);
        // Above 54 px the readout fits inside the bar at x=78. At 54 px or less, about half time
        // or later, it moves to x=130.
        if (barLength > 54) {
            UiRenderer.drawTimer(graphics, this.numberImage, elapsedSeconds2, 78, 37);
        } else {
            UiRenderer.drawTimer(graphics, this.numberImage, elapsedSeconds2, 130, 37);
        }
        Draw.drawRegion(graphics, this.portraitImage, 2, 2, this.level * 43, 0, 43, 45);
        Draw.drawRegion(graphics, this.portraitImage, 195, 2, 0, 0, 43, 45);
    }

    /**
     * Draws up to 6 menu entries in a box centred on the screen, starting from firstVisibleItem.
     * It highlights the selection, measures the scroll window on first use, and adds red arrow
     * marks when entries are hidden above or below.
     */
    private void drawMenu(Graphics graphics) {
        UiRenderer.fillBackground(graphics, 12422213);
        graphics.setClip(0, 0, 240, 320);
        int visibleItems = 6;
        if (StageData.menuItems.length < 6) {
            visibleItems = StageData.menuItems.length;
        }
        int itemHeight = 16;
        int padding = 2;
        int menuWidthPadding = 6;
        // Example with 6 visible entries: 16*6 + 2*7 + 6 = 116 px tall, so menuTop = (320-116)/2 =
        // 102.
        int menuHeight = itemHeight * visibleItems + padding * (visibleItems + 1) + menuWidthPadding;
        int menuTop = (320 - menuHeight) / 2;
        UiRenderer.drawBox(graphics, 75, menuTop, 90, menuHeight);
        // Each row is 18 px (16 + 2 padding). The highlight row comes from the selection's offset
        // inside the window; with menuIndex 3 and firstVisibleItem 1, for example, it sits at
        // 102+4+36 = 142.
        int selectedY = menuTop + 4 + (this.menuIndex - this.firstVisibleItem) * (16 + 2);
        graphics.setColor(153, 153, 153);
        graphics.fillRect(75 + padding * 2, selectedY, 82, itemHeight + padding);
        graphics.setColor(255, 255, 255);
        for (int i = 0; i < visibleItems; ++i) {
            // Entries come from the window start onward, so firstVisibleItem+visibleItems must not
            // pass the end of StageData.menuItems.
            graphics.drawString(StageData.menuItems[this.firstVisibleItem + i], 75 + 90 / 2, menuTop + 5 + (itemHeight + padding) * i, 17);
        }
        // Set once, on the first draw of a list longer than the window. Example: 8 entries
        // starting at 0 give visibleEnd = 5, which turns on scrolling in handleMenuAction.
        if (this.firstVisibleItem + visibleItems < StageData.menuItems.length && this.visibleEnd < 0) {
            this.visibleEnd = this.firstVisibleItem + visibleItems - 1;
        }
        // The arrow above the box appears when entries are hidden above. The arrow below needs a
        // measured window that ends before the last entry.
        if (this.firstVisibleItem > 0) {
            graphics.setColor(255, 0, 0);
            graphics.drawLine(75 + 90 / 2, menuTop - 4, 75 + 90 / 2 + 2, menuTop);
            graphics.drawLine(75 + 90 / 2 - 2, menuTop, 75 + 90 / 2 + 2, menuTop);
            graphics.drawLine(75 + 90 / 2, menuTop - 4, 75 + 90 / 2 - 2, menuTop);
        }
        if (this.visibleEnd > 0 && this.visibleEnd < StageData.menuItems.length - 1) {
            graphics.setColor(255, 0, 0);
            graphics.drawLine(75 + 90 / 2, menuTop + menuHeight + 4, 75 + 90 / 2 + 2, menuTop + menuHeight);
            graphics.drawLine(75 + 90 / 2 - 2, menuTop + menuHeight, 75 + 90 / 2 + 2, menuTop + menuHeight);
            graphics.drawLine(75 + 90 / 2, menuTop + menuHeight + 4, 75 + 90 / 2 - 2, menuTop + menuHeight);
        }
    }

    /**
     * Draws the item screen: nine item icons in boxes, a cursor on itemIndex, the item's name and
     * "count/9" tally, its wrapped description, two soft-key labels, and the used-item notice when
     * alreadyUsed is set.
     */
    private void drawItemScreen(Graphics graphics) {
        UiRenderer.fillBackground(graphics, 16777215);
        int panelX = 10;
        int panelY = 10;
        int panelW = 220;
        int panelH = 55;
        Draw.drawTiled(graphics, this.panelImage, panelX, panelY, panelW, panelH, Draw.fillMode);
        graphics.setClip(0, 0, 240, 320);
        graphics.setColor(PANEL_COLOR);
        graphics.fillRect(10, 10, 220, 55);
        graphics.drawString("使用道具", 10, 10, 20);
        Draw.drawRegion(graphics, this.portraitImage, 188, 4, 0, 0, 43, 45);

        graphics.setColor(PANEL_COLOR);
        graphics.fillRect(10, 10, 220, 278);
        Draw.drawTiled(graphics, this.panelImage, 10, 10, 220, 278, Draw.fillMode);
        graphics.setClip(0, 0, 240, 320);
        int i = 0;
        // Items 0..5 sit in the first row at y=10 and items 6..8 in a second row at y=36, both 26
        // px apart. Icon i is cut from x=16*i in the treasure strip.
        while (i < 6) {
            graphics.drawImage(this.treasureBoxImage, 10 + 26 * i, 10, 20);
            Draw.drawRegion(graphics, this.treasureImage, 10 + 26 * i + 3, 13, 16 * i, 0, 16, 16);
            ++i;
        }
        i = 6;
        while (i < 9) {
            graphics.drawImage(this.treasureBoxImage, 10 + 26 * (i - 6), 36, 20);
            Draw.drawRegion(graphics, this.treasureImage, 10 + 26 * (i - 6) + 3, 39, 16 * i, 0, 16, 16);
            ++i;
        }
        // The cursor is centred (anchor 3 is HCENTER|VCENTER) on its slot. Example: item 7 gives x
        // = 10+26*1+11 = 47 and y = 10+26*1 = 36.
        int cursorX = 10 + 26 * (this.itemIndex % 6) + 11;
        int cursorY = 10 + 26 * (this.itemIndex / 6);
        graphics.drawImage(this.treasureCursorImage, cursorX, cursorY, 3);
        graphics.setClip(0, 0, 240, 320);
        Draw.drawRegion(graphics, this.buttonTextImage, 10, 62, 0, 39, 26, 13);
        Draw.drawRegion(graphics, this.buttonTextImage, 10, 78, 0, 104, 52, 13);
        // Shows the owned count against 9 for the selected item, for example "2/9".
        Draw.drawFontText(graphics, this.asciiImage, 7, String.valueOf(UiRenderer.itemCounts[this.itemIndex]) + "/" + String.valueOf(9), 62, 82, false);
        // Each item name is a 13 px tall row in the name strip, chosen by itemIndex.
        Draw.drawRegion(graphics, this.treasureNameImage, 39, 62, 0, 13 * this.itemIndex, 49, 13);
        graphics.setClip(0, 0, 240, 320);
        graphics.setColor(255, 255, 255);
        int i2 = 0;
        // Description lines are spaced 16 px apart from y=92, one per entry that Draw.wrapText
        // returned.
        while (i2 < this.itemDescription.size()) {
            graphics.drawString((String)this.itemDescription.elementAt(i2), 10, 92 + 16 * i2, 20);
            ++i2;
        }
        graphics.setColor(255, 255, 255);
        Draw.drawText(graphics, this.panelImage, "使用", 2, 999);
        Draw.drawText(graphics, this.panelImage, "返回", 190, 999);
        if (this.alreadyUsed) {
            UiRenderer.drawMenuItem(graphics, "此宝物不可重复使用", 0);
        }
    }

    // -------------------- Item effects --------------------

    private boolean fillRandomCell() {
        // Counts the empty cells (value 0), then fills one picked at random with its solution.
        // Returns false when there are none, so the caller can refund the item.
        int emptyCount = 0;
        for (byte row = 0; row < GRID_SIZE; ++row) {
            for (byte col = 0; col < GRID_SIZE; ++col) {
                Cell cell = this.board.grid.cellAt(row, col);
                byte v = cell.value;
                if (0 == v) {
                    ++emptyCount;
                }
            }
        }
        if (0 == emptyCount) {
            return false;
        }
        // target is an index among the empty cells, in the range 0..emptyCount-1. For example,
        // with empty cells at row-major positions 3, 10 and 40 and target 1, the second empty
        // cell, position 10, is filled.
        int target = Math.abs(SudokuScreen.random.nextInt()) % emptyCount;
        int index = 0;
        for (int i = 0; i < GRID_SIZE * GRID_SIZE; ++i) {
            byte row = (byte)(i / GRID_SIZE);
            byte col = (byte)(i % GRID_SIZE);
            Cell cell = this.board.grid.cellAt(row, col);
            byte v = cell.value;
            if (0 == v) {
                ++index;
            }
            // index counts the empty cells seen so far. Before the first one, index-1 is -1, which
            // can never equal a non-negative target, so only an empty cell can match.
            if (target != index - 1) continue;
            byte answer = this.board.grid.cellAt(row, col).solution;
            Cell cell2 = this.board.grid.cellAt(row, col);
            cell2.value = answer;
            break;
        }
        return true;
    }

    /**
     * Writes the solution into the cell under the cursor, even when it already holds the right
     * digit or is empty. Fixed cells return false so the item is refunded.
     */
    private boolean revealCell() {
        Cell cell = this.board.grid.cellAt(this.board.cursorRow, this.board.cursorCol);
        if (cell.fixed) {
            return false;
        }
        cell.value = cell.solution;
        return true;
    }

    private boolean fixWrongCell() {
        // A cell is wrong when it is non-zero and differs from its solution. One such cell is
        // chosen at random, corrected, and the cursor is moved onto it (updateCell takes the
        // column, then the row). Returns false when there is none.
        int wrongCount = 0;
        for (byte row = 0; row < GRID_SIZE; ++row) {
            for (byte col = 0; col < GRID_SIZE; ++col) {
                byte answer = this.board.grid.cellAt(row, col).solution;
                byte v = this.board.grid.cellAt(row, col).value;
                if (0 == v || answer == v) continue;
                ++wrongCount;
            }
        }
        if (0 == wrongCount) {
            return false;
        }
        // Same selection as fillRandomCell, but the count runs over wrong cells. A target of 0,
        // for example, corrects the first wrong cell in row-major order.
        int target = Math.abs(SudokuScreen.random.nextInt()) % wrongCount;
        int index = 0;
        for (int i = 0; i < GRID_SIZE * GRID_SIZE; ++i) {
            byte row = (byte)(i / GRID_SIZE);
            byte col = (byte)(i % GRID_SIZE);
            byte answer = this.board.grid.cellAt(row, col).solution;
            byte v = this.board.grid.cellAt(row, col).value;
            if (0 != v && answer != v) {
                ++index;
            }
            if (target != index - 1) continue;
            Cell cell = this.board.grid.cellAt(row, col);
            cell.value = answer;
            this.board.updateCell(col, row);
            break;
        }
        return true;
    }

    /**
     * Passes (level-2)*5 to setStartOffset, floored at 0. Level 4 gives 10; level 2 or lower gives
     * 0. The result is always true.
     */
    private boolean grantSmallTimeBonus() {
        int gainSeconds = (this.level - 2) * 5;
        if (gainSeconds < 0) {
            gainSeconds = 0;
        }
        this.board.setStartOffset(gainSeconds, false);
        return true;
    }

    /**
     * Passes (level-3)*5 to setStartOffset, floored at 0. Level 5 gives 10; level 3 or lower gives
     * 0. The result is always true.
     */
    private boolean grantLargeTimeBonus() {
        int gainSeconds = (this.level - 3) * 5;
        if (gainSeconds < 0) {
            gainSeconds = 0;
        }
        this.board.setStartOffset(gainSeconds, false);
        return true;
    }

    /**
     * Turns on board.candidatesEnabled. Returns false when it is already on, and the caller then
     * refunds the item.
     */
    private boolean enableCandidates() {
        if (this.board.candidatesEnabled) {
            return false;
        }
        this.board.candidatesEnabled = true;
        return true;
    }
}

/*
 * Runs the game's menu front end on a 128 by 128 canvas. Key events change screen state fields,
 * and a repaint loop started by the constructor keeps redrawing whichever screen setScreen last
 * chose: 0 logo, 1 main menu, 2 name entry, 3 player, 4 settings, 5 help, 6 about, 7 game modes, 8
 * score server. Settings and the chosen player are kept in two record stores written and read with
 * data streams in a fixed field order. The score screen sends and loads results over HTTP on extra
 * threads of the same Runnable, which netBusy and netState coordinate. Much of the state is static
 * and shared with the fight code.
 */
import com.nokia.mid.ui.FullCanvas;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDletStateChangeException;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

/**
 *  Main canvas of the game. It loads the string resources and the logo,
 *  draws the menu and option screens, stores settings and the selected
 *  player, and exchanges results with the score server.
 */
public final class GameCanvas extends FullCanvas implements Constants, Runnable {

    // single instance of <code>GameCanvas</code> class (singleton pattern)
    private static GameCanvas sharedInstance = null;
    /** logo image */
    public static Image logoImage;
    /** current page of the game modes screen */
    public static int modeIndex;
    /** selected item on the game modes screen */
    public static int optionIndex = 0;
    /** colors shown for each side on the side selection page */
    public static final int[] sideColors = {0xDD0011, 0xBB00BB, 0x112299, 0x008800, 0xEEFF22};
    
    // Important screen states
    private int screen = 0;
    /**
     * Set by hideNotify and cleared by showNotify. While it is true, paint returns at once and the
     * repaint loop only yields. It starts true, so nothing is painted before the canvas is first
     * shown.
     */
    private boolean hidden = true;
    /**
     * When true, the next paint redraws the whole screen. paint clears it after a pass that gets
     * through without an exception, so later frames on the menu and name screens redraw only what
     * changed. setScreen, showNotify and toggleSound set it again.
     */
    private boolean dirty = true;
    
    /** value used to calculate actual main menu item index */
    private int menuBase = 1;
    /** number of menu items in the current menu */
    private int menuSize = 1;
    /** menu selection on previous frame */
    private int prevSelection = 1;
    /** current menu selection */
    public int menuCursor = 1;
    
    /** name of the record store with the sound flag and the difficulty */
    private static String settingsStoreName = "SETTINGS";
    /** indicates that settings are loaded from record store to internal data */
    private boolean settingsLoaded = false;
    /** indicates that internal settings data has been changed and needs saving */
    private boolean settingsDirty = false;
    /** difficulty loaded from storage */
    public static int loadedValue = 0;
    
    /** number of pages on the help screen */
    private static int pageCount = 6;
    /** currently displayed help page */
    private int helpPage = 0;
    
    /** text drawn above the name input field */
    private String nameText = "";
    /** current column of input keypad cursor, in range [0, 6] */
    private int cursorCol = 0;
    /** current row of input keypad cursor, in range [0, 3] */
    private int cursorRow = 0;
    /** previous input keypad cursor column */
    private int prevCol = 0;
    /** previous input keypad cursor row */
    private int prevRow = 0;
    
    // commonly-used coordinates
    private final int titleY = 18;
    private final int panelY = 45;
    private final int panelX = 20;
    private final int listY = 67;
    
    // constants and variables related to text input
    /** current input buffer; consists of fully entered characters */
    private final StringBuffer inputBuffer = new StringBuffer("");
    /** maximum number of characters allowed in the input */
    private final int maxNameLength = 8;
    /** letters assigned to each key */
    private static final String[] keyLetters = {
        " ", "", "ABC", "DEF", "GHI", "JKL", "MNO", "PQRS", "TUV", "WXYZ"
    };
    /** digit of a pressed key which is not yet committed to input text */
    private int pendingKey = -1;
    /** zero-based index of the <code>pendingKey</code> letter selected */
    private int charIndex = -1;
    /** time stamp of the last key pressed */
    private long lastKeyTime = Long.MIN_VALUE;
    /** temporary StringBuffer used to display input text */
    public final StringBuffer displayBuffer = new StringBuffer();
    /** entered player name */
    public static StringBuffer playerName = new StringBuffer("");

    // data stored for the selected player
    /** player ID */
    public static int sessionId = 0;
    /**
     * Level and points of the selected player. stepValue counts points from 0 to 9 and carries
     * into the level. Both values go to the score server and into the SelectPlayer record.
     */
    public static int playerLevel = 0;
    public static int playerPoints = 0;
    /** selected character */
    public static int playerIndex = 0;
    /** selected side */
    public static int sideIndex = 0;
    // the player's skills; playerDelay is the wait in ms between two special moves
    public static int playerStamina = 100;
    public static int playerPunch = 10;
    public static int playerKick = 10;
    public static int playerBlock = 10;
    public static int playerDelay = 2000;
    public static int playerSpecial = 10;
    public static int count = 0;
    public static int flagValue = 0;
    public static int tick = 0;
    /** 0 story, 1 one fight, 2 endless, 3 a challenge from the ranking */
    public static int gameMode = 0;
    public static int initialLevel = 1;
    public static int extraCounter = 0;
    public static int startValue = 0;
    public static int pendingValue = 0;
    public static int altValue = 0;
    public static int versionNum = 0;
    public static int widthHint = 0;
    /** message shown on the score server screen */
    private String statusText = "";
    /** body of the last network response */
    public String responseBody = "";
    /** last network response as received */
    public String rawResponse = "";
    /** number of entries in the ranking table */
    public static int entryCount = 0;
    /** state of the score server screen */
    public static int netState = 0;
    /** 0 for the player's own ranking, 1 for the top ten */
    public static int boardMode = 0;
    /** time when the ranking table was received */
    private static long timeStamp;
    /** animation tick for waiting screen */
    private int animTick = 1;
    /** if this is <code>true</code>, a network request is in progress */
    private boolean netBusy = false;
    private static String defaultStoreName = "SETTINGS";
    /** chosen difficulty, on the first settings page: 0 easy, 1 normal, 2 hard */
    public static int difficulty = 1;
    /** cursor on the settings and ranking screens */
    public static int subCursor = 0;
    /** indicates that a value on the second settings page has been changed */
    private boolean changed = false;
    /** current settings page */
    public static int settingsPage = 0;
    /** whether a new player may be created from the player screen */
    public static boolean allowStart = true;
    // columns of the ranking table: rank, then the fields that submitScore sends for each player
    public static int[] rankList = new int[11];
    /**
     * Row i of the table is spread across these parallel arrays at index i. fetchRanking replaces
     * them all with new 11-slot arrays, so unfilled slots read 0 or null. paint relies on this
     * when it counts rows.
     */
    public static int[] idList = new int[11];
    public static int[] levelList = new int[11];
    public static int[] pointsList = new int[11];
    public static int[] characterList = new int[11];
    public static int[] sideList = new int[11];
    public static String[] nameList = new String[11];
    public static int[] staminaList = new int[11];
    public static int[] punchList = new int[11];
    public static int[] kickList = new int[11];
    public static int[] blockList = new int[11];
    public static int[] delayList = new int[11];
    public static int[] specialList = new int[11];
    /** network connection status */
    public String connectionStatus = "";

    // ------------------------------------------------------------------------
    /**
     * Creates a new instance of <code>GameCanvas</code>. Loads the string
     * resources and the logo image, starts the GUI thread and shows the logo.
     */
    public GameCanvas() {

        // If the string resources fail to load, the error is only printed and construction goes on
        // to the logo and the repaint thread.
        try {

            Util.loadResource(this, "/resource.str");

        } catch (IOException ex) {
            
            ex.printStackTrace();
            
        }

        // load logo image
        try {
            
            // If the logo cannot be created, logoImage stays null. Drawing it on the logo screen
            // then throws, and paint's outer catch swallows that.
            logoImage = Image.createImage("/logo.png");
            
        } catch (IOException ex) {
            
            ex.printStackTrace();
            
        }

        // create GUI thread
        new Thread(this).start();

        // set screen: logo
        setScreen(0);

    }
    
    // ------------------------------------------------------------------------
    /**
     * This static method creates (if needed), retrieves and returns the 
     * singleton instance of the <code>GameCanvas</code> class. 
     */
    public static GameCanvas shared() {
        
        // return existing instance or create and return a new one
        return
            sharedInstance == null ?
                (sharedInstance = new GameCanvas()) :
                    sharedInstance;
        
    }
    
    // ------------------------------------------------------------------------
    /**
     * Changes current screen to <code>screenId</code> by resetting common
     * screen state variables and performing other initialization routines as
     * necessary.
     */
    public void setScreen(int screenId) {

        // call routines for the previous screen
        switch ( screen ) {
            
            // settings screen
            case 4:

                // save record store if settings have changed
                if ( settingsDirty ) saveSettings();
                break;
                
        }

        // call routines for the new screen
        switch ( screenId ) {
            
            // main menu: set menu index
            case 1:
                
                // menuBase 0 makes the cursor row itself the item number that confirm switches on
                // as menuBase + menuCursor. The menu has eight rows, 0 to 7, where row 0 appears
                // only when a saved fight exists.
                menuBase = 0;
                menuSize = 8;
                break;

            // player screen: load player images
            case 3:
                
                // Sprites are loaded only when none is present. activate on the side page clears
                // leftSprite before calling loadPlayerImages, so a newly chosen character is still
                // reloaded.
                if ( FightCanvas.leftSprite == null ) loadPlayerImages();
                break;
                
            // settings screen: load settings record store into internal data
            case 4:

                // The record store is read only until one load succeeds. run already loads
                // settings at startup, so normally this call is skipped; it retries only if that
                // load failed or found no store.
                if ( !settingsLoaded ) loadSettings();
                break;
                
        }

        // remember the new screen and do initialization that needs to be done
        // for every screen
        screen = screenId;
        // Every screen change forces a full redraw, because the partial-update paths in paint
        // assume the previous frame belongs to the same screen.
        dirty = true;

    }
    
    // ------------------------------------------------------------------------
    /**
     * Handler of <code>keyPressed</code> event. On the name screen the
     * direction keys move the keypad cursor and the digit keys enter letters;
     * elsewhere the mapped game keys move through menus.
     * @param keyCode the key code number of the pressed key
     */
    public void keyPressed(int keyCode) {
        
        // The name screen works on raw key codes so that digits can act as a multi-tap keypad.
        // Every other screen first passes the code through Util.mapKey and falls back to raw codes
        // only when the mapped value is unhandled.
        if ( screen == 2 ) {

            // Negative codes are the soft and direction keys as this canvas receives them: -6 and
            // -7 are the soft keys, and -1, -2, -3 and -4 are up, down, left and right.
            switch ( keyCode ) {

                case -7:
                    
                    // right soft key
                    activate();
                    break;
                    
                case -6:
                    
                    // left soft key
                    confirm();
                    break;
                    
                case -4:
                    
                    moveRight();
                    break;

                case -3:
                    
                    moveLeft();
                    break;

                case -2:
                    
                    moveDown();
                    break;

                case -1:
                    
                    moveUp();
                    break;
                    
                case 35:
                    
                    // '#': delete one character from the end of name
                    if ( inputBuffer.length() > 0 ) inputBuffer.deleteCharAt(inputBuffer.length() - 1);
                    break;
                    
                case 42:
                    
                    // '*'
                    toggleSound();
                    break;
                    
            }

            // numeric key 0-9 appends a character to the input buffer
            if ( inputBuffer.length() < maxNameLength && keyCode >= 48 && keyCode <= 57 ) {
                
                // another key than the pending one commits the pending letter
                if ( pendingKey != -1 && keyCode - 48 != pendingKey ) commitPending();
                
                // on a first press, start a new letter selection
                if ( pendingKey == -1 ) {
                    
                    // Digits are handled only while the name is shorter than maxNameLength, so at
                    // 8 characters every digit is ignored. Example: a first press of '3' (code 51)
                    // gives digit 3 with letters DEF. pendingKey becomes 3 and charIndex 0, which
                    // shows D until the same key cycles it, another key commits it, or 500 ms
                    // pass.
                    int digit = keyCode - 48;
                    int length = keyLetters[digit].length();
                    
                    // if there are letters on this key, select the first
                    // letter and wait for the next key press
                    if ( length > 0 ) {
                        
                        // For key '0' the only letter is a space. The next line commits it at
                        // once, so each press of '0' adds one space.
                        pendingKey = digit;
                        charIndex = 0;
                        
                        // if there is only one letter assigned to current key,
                        // commit it automatically
                        if ( length == 1 ) commitPending();
                        
                    } else {

                        commitPending();
                        
                    }
                    
                // same key pressed again => cycle through its letters
                } else {
                    
                    // A repeated press moves through the key's letters and wraps around. For '7'
                    // (PQRS, length 4), charIndex goes 0, 1, 2, 3 and then back to 0.
                    int length = keyLetters[keyCode - 48].length();
                    if ( length > 0 ) {
                        
                        if ( charIndex == length - 1 ) {
                            
                            // reached last letter; cycle back to the first one
                            charIndex = 0;
                            
                        } else {
                            
                            charIndex += 1;
                            
                        }

                    }
                        
                }
                
                // whenever key is pressed, reset elapsed time counter so
                // more time could be given to press the key again
                lastKeyTime = System.currentTimeMillis();
                
            }
            
        } else {
            
            // processed stays true only when the mapped value is one of those listed below. Any
            // other value falls through to the soft key and '*' checks on the raw code.
            boolean processed = true;
            
            // assign mapped game keys
            switch ( Util.mapKey(keyCode, this) ) {

                // Mapped values 1 and 2 both move up, and 5 and 6 both move down. Which keys
                // produce these values is decided by Util.mapKey.
                case 1:
                case 2:

                    moveUp();
                    break;

                case 5:
                case 6:

                    moveDown();
                    break;

                // Mapped value 8 confirms only on the main menu. On other screens it still counts
                // as processed, so the soft key checks below are skipped for that press.
                case 8:

                    if ( screen == 1 ) confirm();
                    break;
                    
                default: processed = false;
                    
            }

            // The switch below is the single statement of this if, so it runs only for keys that
            // the mapped switch left unprocessed.
            if ( !processed )
                
            // assign key codes common for all screens
            switch ( keyCode ) {

                case -7:
                    
                    activate();
                    break;
                    
                case -6:
                    
                    confirm();
                    break;
                    
                case 42:
                    
                    toggleSound();
                    break;
                    
            }
            
        }
        
    }
    
    // ------------------------------------------------------------------------
    /**
     * Commits the pending letter: appends it to the input buffer if there
     * is room and resets <code>pendingKey</code> to <code>-1</code>.
     */
    private void commitPending() {
        
        // if there is any pending key...
        if ( pendingKey != -1 ) {
            
            // When the name is already full, the pending letter is dropped but pendingKey is still
            // reset. The buffer therefore never grows past maxNameLength.
            if ( inputBuffer.length() < maxNameLength ) {
                
                // add character from current key
                inputBuffer.append(keyLetters[pendingKey].charAt(charIndex));
                
            }

            // reset pending key state
            pendingKey = -1;
            
        }

    }
    
    // ------------------------------------------------------------------------
    /**
     * Handler of <code>keyRepeated</code> event. It redirects key repeat
     * handling to <code>keyPressed</code> method.
     * @see #keyPressed(int)
     */
    public void keyRepeated(int keyCode) {

        // Holding a key repeats its press. On the name screen a held digit keeps cycling through
        // that key's letters, and a held direction key keeps moving the keypad cursor.
        keyPressed(keyCode);
        
    }
    
    // ------------------------------------------------------------------------
    /**
     * Performs left action depending on the current screen.
     */
    private void moveLeft() {

        // Only the main menu and the name keypad react to left. Every other screen ignores it.
        switch ( screen ) {

            // main menu
            case 1:
                
                // play move sound
                Constants.moveSound.play();

                // prevSelection lets paint repaint the old row in white and erase its selector
                // without a full redraw.
                prevSelection = menuCursor;
                if ( menuCursor > 0 ) {
                    
                    menuCursor -= 1;
                    
                } else {
                    
                    // cycle to last element
                    menuCursor = menuSize - 1;
                    
                }
                break;

            // text input
            case 2:

                // remember previous cursor position so it could be deleted
                prevCol = cursorCol;
                prevRow = cursorRow;
                
                // The keypad grid is 7 columns by 4 rows, so the column wraps between 0 and 6.
                if ( cursorCol <= 0 ) {
                    
                    // bring cursor to the last column
                    cursorCol = 6;
                    
                } else {
                    
                    cursorCol -= 1;
                    
                }
                break;
                
        }
        
    }
    
    // ------------------------------------------------------------------------
    /**
     * Performs right action depending on the current screen.
     */
    private void moveRight() {

        switch ( screen ) {

            // main menu
            case 1:
                
                // play move sound
                Constants.moveSound.play();
                
                prevSelection = menuCursor;
                if ( menuCursor < menuSize - 1 ) {
                    
                    menuCursor += 1;
                    
                } else {
                    
                    // cycle to first element
                    menuCursor = 0;
                    
                }
                break;
                
            // text input
            case 2:

                // remember previous cursor positions so they could be replaced
                prevCol = cursorCol;
                prevRow = cursorRow;
                
                // Right from column 6 wraps to column 0 in the same row. For example, from the
                // backspace cell at (6,3) the cursor moves to (0,3), which is 'V' in the layout
                // string.
                if ( cursorCol == 6 ) {
                    
                    // bring cursor back to the first column
                    cursorCol = 0;
                    
                } else {
                    
                    cursorCol += 1;
                    
                }
                break;
                
        }
        
    }
    
    // ------------------------------------------------------------------------
    /**
     * Performs up action depending on the current screen.
     */
    private void moveUp() {

        switch ( screen ) {

            // main menu
            case 1:
        
                // Item 0 is the continue entry and is reachable only while FightCanvas.hasSave()
                // is true. With menuSize 8 and no save, up from row 1 jumps to row 7.
                prevSelection = menuCursor;
                if ( FightCanvas.hasSave() ) {
                    
                    if ( menuCursor > 0 ) {

                        menuCursor -= 1;

                    } else {

                        // cycle to last element
                        menuCursor = menuSize - 1;

                    }
                    
                } else {
                    
                    // without a saved game the first item is skipped
                    if ( menuCursor > 1 ) {
                        
                        menuCursor -= 1;
                        
                    } else {
                        
                        // cycle to last element
                        menuCursor = menuSize - 1;
                        
                    }
                    
                }
                break;

            // text input
            case 2:

                // remember previous cursor positions so they could be replaced
                prevCol = cursorCol;
                prevRow = cursorRow;
                
                // Rows wrap between 0 and 3, so up from row 0 reaches row 3, where the space and
                // backspace cells sit in columns 5 and 6.
                if ( cursorRow <= 0 ) {
                    
                    // bring cursor to the lowest row
                    cursorRow = 3;
                    
                } else {
                    
                    cursorRow -= 1;
                    
                }
                break;
                                
            // settings screen
            case 4:

                // Settings page 1 has five rows (0 to 4), and any other page has four (0 to 3). Up
                // from row 0 therefore wraps to 4 or 3.
                subCursor =
                    subCursor <= 0 ?
                        (settingsPage == 1 ? 4 : 3) :
                            subCursor - 1;
                break;

            // help screen
            case 5:
                
                // repaint the screen
                this.dirty = true;

                // move to the previous page
                helpPage = Math.max(0, helpPage - 1);
                break;
 
            // game modes screen
            case 7: {
                
                // Each game modes page has its own last option. Pages 0 and 2 offer options 0 to
                // 5, page 1 offers 0 to 2, and the side page 3 offers 0 to 4, one for each of the
                // five sideColors.
                int maxValue = 0;
                switch ( modeIndex ) {
                    
                    case 0:
                    case 2:
                        
                        maxValue = 5;
                        break;
                        
                    case 1:
                        
                        maxValue = 2;
                        break;
                        
                    case 3:
                        
                        maxValue = 4;
                        break;
                        
                }
                
                // Up from option 0 wraps to the page's last option; on page 1, for example, it
                // goes to 2.
                if ( optionIndex > 0 ) {
                    
                    optionIndex--;
                    
                } else {
                    
                    optionIndex = maxValue;
                    
                }
                break;
                
            }
                
            // ranking table
            case 8:
                
                // The cursor moves only while the table is shown (netState 2). entryCount is set
                // by paint when it counts the rows on each frame of that state.
                if ( netState == 2 ) {
                    
                    // The cursor wraps from 0 to the last row. If it then lands on the player's
                    // own row it steps once more. With a single row that is the player's own, both
                    // steps end on row 0, so the cursor stays there.
                    if ( subCursor <= 0 ) {
                        
                        subCursor = entryCount - 1;
                        
                    } else {
                        
                        subCursor -= 1;
                        
                    }
                    
                    // skip own entry in the list
                    if ( idList[subCursor] == sessionId ) {
                        
                        if ( subCursor <= 0 ) {
                            
                            subCursor = entryCount - 1;
                        
                        } else {
                            
                            subCursor -= 1;

                        }
                        
                    }
                    
                }
                break;
                
        }

    }
    
    // ------------------------------------------------------------------------
    /**
     * Performs down action depending on the current screen.
     */
    private void moveDown() {

        switch ( screen ) {

            // main menu
            case 1:
        
                prevSelection = menuCursor;
                
                if ( FightCanvas.hasSave() ) {
                    
                    if ( menuCursor < menuSize - 1 ) {

                        menuCursor += 1;

                    } else {

                        menuCursor = 0;

                    }
                    
                } else {
                    
                    // without a saved game the first item is skipped
                    if ( menuCursor < menuSize - 1 ) {
                        
                        menuCursor += 1;
                        
                    } else {
                        
                        // Without a save, down from row 7 wraps to row 1 instead of 0, so the
                        // hidden continue item is never highlighted.
                        menuCursor = 1;
                        
                    }
                    
                }
                break;

            // text input
            case 2:

                // remember previous cursor positions so they could be replaced
                prevCol = cursorCol;
                prevRow = cursorRow;
                
                if ( cursorRow == 3 ) {
                    
                    // bring cursor to the highest row
                    cursorRow = 0;
                    
                } else {
                    
                    cursorRow += 1;
                    
                }
                break;

            // settings screen
            case 4:

                // Down from the last row (4 on page 1, 3 otherwise) wraps to 0.
                subCursor =
                    subCursor == (settingsPage == 1 ? 4 : 3) ?
                        0 :
                            subCursor + 1;
                break;

            // help screen
            case 5:
                
                // repaint the screen
                this.dirty = true;

                // move to the next page
                helpPage = Math.min(pageCount - 1, helpPage + 1);
                break;
 
            // game modes screen
            case 7: {
                
                // These per-page limits must match the ones in moveUp. If the number of options on
                // a page changes, both tables need the same update.
                int maxValue = 0;
                switch ( modeIndex ) {
                    
                    case 0:
                    case 2:
                        
                        maxValue = 5;
                        break;
                        
                    case 1:
                        
                        maxValue = 2;
                        break;
                        
                    case 3:
                        
                        maxValue = 4;
                        break;
                        
                }
                
                if ( optionIndex < maxValue ) {
                    
                    optionIndex++;
                    
                } else {
                    
                    optionIndex = 0;
                    
                }
                break;
                
            }
                
            // ranking table
            case 8:

                if ( netState == 2 ) {
                    
                    // last is the index of the final counted row. Wrapping from it to 0 ends the
                    // case at once.
                    int last = entryCount - 1;
                    if ( subCursor == last ) {
                        
                        subCursor = 0;
                        break;
                        
                    }
                    
                    subCursor += 1;
                    
                    // skip own entry in the list
                    if ( idList[subCursor] == sessionId ) {
                        
                        // If skipping the player's own row would pass the end, the cursor wraps to
                        // row 0.
                        if ( subCursor == last ) {
                            
                            subCursor = 0;
                        
                        } else {
                            
                            subCursor += 1;

                        }
                        
                    }
                    
                }
                break;
                
        }

    }
    
    // ------------------------------------------------------------------------
    /**
     * Handles the left soft key depending on the current screen.
     */
    private void confirm() {
        
        // On the main menu this is also reached through mapped key value 8. On other screens only
        // the left soft key calls it.
        switch ( screen ) {

            case 1:
                
                // play select sound
                Constants.selectSound.play();
                
                // Because menuBase is 0 here, the switch value is the cursor row: 0 continue, 1
                // game modes, 2 settings, 3 player, 4 help, 5 ranking, 6 about, 7 exit.
                switch ( menuBase + menuCursor ) {

                    case 0:

                        // Row 0 restores the saved fight and starts it in story mode, gameMode 0.
                        FightCanvas.loadSave();
                        gameMode = 0;
                        FightCanvas.getInstance().startGame();
                        break;
                        
                    case 1:

                        // The game modes screen opens directly on page 1, the mode choice. Page 0,
                        // the character choice, is reached only after name entry.
                        setScreen(7);
                        modeIndex = 1;
                        break;
                        
                    case 2:
                        
                        setScreen(4);
                        break;
                        
                    case 3:
                        
                        // Opened from the menu, the player screen is view-only. allowStart false
                        // hides its right soft key label and makes activate ignore that key.
                        allowStart = false;
                        setScreen(3);
                        break;

                    case 4:
                        
                        // jump to first help page
                        setScreen(5);
                        break;
                        
                    case 5:
                        
                        setScreen(8);
                        break;
                        
                    case 6:
                        
                        setScreen(6);
                        break;
                        
                    case 7:
                        
                        // exit the game
                        try {
                            
                            // save settings if needed
                            if ( settingsDirty ) saveSettings();
                            
                            // Settings are written before the MIDlet is asked to end
                            // unconditionally. If destroyApp throws MIDletStateChangeException,
                            // the menu simply stays on screen.
                            Midlet.instance().destroyApp(true);
                            
                        } catch ( MIDletStateChangeException ex ) {
                            
                            // do nothing if MIDlet cannot be destroyed
                            
                        }
                        break;
                        
                }
                
                break;
            
            // text input screen
            case 2:
                
                // Cell (6,3) is backspace. Every other cell indexes the 28-character layout string
                // at cursorCol + cursorRow * 7; for example column 2, row 1 gives index 9, the
                // letter 'J', and cell (5,3) gives a space.
                if ( cursorCol == 6 && cursorRow == 3 ) {
                    
                    // backspace key of the keypad
                    if ( inputBuffer.length() > 0 ) inputBuffer.deleteCharAt(inputBuffer.length() - 1);
                    
                } else if ( inputBuffer.length() < maxNameLength ) {
                    
                    inputBuffer.append("ABCDEFGHIJKLMNOPQRSTUVWXYZ <".charAt(cursorCol + cursorRow * 7));
                    
                }
                break;
                
            // player screen
            case 3:
                
                // The left soft key on the player screen returns to the main menu and keeps new
                // player creation disabled.
                allowStart = false;
                setScreen(1);
                break;
                
            // settings screen
            case 4:

                // jump to main menu
                saveSettings();
                // saveSettings clears settingsDirty before setScreen runs, so the save that
                // setScreen does when leaving screen 4 is skipped. Resetting changed and the page
                // means the next visit starts on page 0 and allows one more raise on page 1.
                setScreen(1);
                changed = false;
                settingsPage = 0;
                break;
                
            // game modes screen
            case 7:
                
                // Pages 0 (character) and 3 (side) belong to player creation and cannot be left
                // with this key. Pages 1 and 2 return to the main menu with the option reset.
                if ( modeIndex != 0 && modeIndex != 3 ) {
                    
                    optionIndex = 0;
                    setScreen(1);
                    
                }
                break;
                
            // ranking screen
            case 8:
                
                // netBusy is cleared first, so even a request thread that is still running no
                // longer blocks the right soft key in activate.
                netBusy = false;
                // State 3 is the choice between the player's own ranking, loaded by this key, and
                // the top ten, loaded by the right soft key in activate.
                if ( netState == 3 ) {
                    
                    // load the player's own ranking
                    subCursor = 0;
                    boardMode = 0;
                    // run loads it on a thread of its own, started with netBusy set
                    netBusy = true;
                    new Thread(this).start();
                    break;
                    
                }
                
                // In any other state the key leaves the score screen and resets it to state 0 with
                // no message, so the next visit starts from the send prompt.
                subCursor = 0;
                statusText = "";
                netState = 0;
                setScreen(1);
                break;
                
        }
        
    }

    // ------------------------------------------------------------------------
    /**
     * Calls <code>Options.toggle()</code>, marks settings for saving and
     * repaints the screen.
     */
    public void toggleSound() {

        // Options.toggle is called and settings are marked dirty, so they are written when the
        // settings screen is left or the game exits.
        Options.toggle();
        settingsDirty = true;
        dirty = true;
        // repaint asks for a frame at once instead of waiting for the loop. dirty makes that frame
        // a full redraw, so the sound item on the settings screen changes colour.
        repaint();
        
    }
    
    // ------------------------------------------------------------------------
    /**
     * Loads settings from the settings record store and marks them as
     * loaded.
     */
    private void loadSettings() {

        // Reads record 1 of the settings store, in the layout saveSettings writes. If the store
        // does not exist, settingsLoaded stays false, and setScreen(4) tries again on each later
        // visit.
        try {

            // load record store if it exists
            if ( Util.recordExists(settingsStoreName) ) {

                RecordStore store = RecordStore.openRecordStore(settingsStoreName, false);
                ByteArrayInputStream bis = new ByteArrayInputStream(store.getRecord(1));
                DataInputStream dis = new DataInputStream(bis);
                
                Options.setEnabled(dis.readBoolean());
                // loadedValue keeps the stored difficulty, while difficulty is the copy the
                // settings screen edits and saveSettings writes back.
                loadedValue = dis.readInt();
                difficulty = loadedValue;
                store.closeRecordStore();
                
                // settings are loaded
                settingsLoaded = true;
                
            }
            
        } catch ( Exception ex ) {

            // A failed read keeps any values already read before the failure and leaves
            // settingsLoaded false.
            ex.printStackTrace();

        }

    }
    
    // ------------------------------------------------------------------------
    /**
     * Saves internal settings data to the settings record store and marks
     * settings as not dirty.
     */
    private void saveSettings() {
        
        try {

            // Deleting and recreating the store makes the new data record 1 again, which is the
            // only id loadSettings reads.
            if ( Util.recordExists(settingsStoreName) )
                RecordStore.deleteRecordStore(settingsStoreName);
            
            RecordStore store = RecordStore.openRecordStore(settingsStoreName, true);
            // 20 is only the buffer's starting capacity. The record itself is 5 bytes: one byte
            // for the boolean and four for the int.
            final ByteArrayOutputStream bos = new ByteArrayOutputStream(20);
            final DataOutputStream dos = new DataOutputStream(bos);
            
            // The layout is one boolean for sound and one int for the difficulty, and it must
            // match the reads in loadSettings.
            dos.writeBoolean(Options.isEnabled());
            dos.writeInt(difficulty);
            store.addRecord(bos.toByteArray(), 0, bos.size());
            store.closeRecordStore();

            // prevent consecutive saves
            settingsDirty = false;
            
        } catch ( Exception ex ) {

            // On failure settingsDirty stays true, so the save is tried again on the next settings
            // exit or at game exit.
            ex.printStackTrace();

        }

    }
    
    // ------------------------------------------------------------------------
    /**
     * Handles the right soft key depending on the current screen.
     */
    private void activate() {
        
        // Right soft key handler. What it does depends on the screen and, for screens 4, 7 and 8,
        // on the current page or network state.
        switch ( screen ) {
            
            case 2:
                
                // Name entry is finished. modeIndex is still 0 here, set by run or by the player
                // screen, so the game modes screen opens on the character choice.
                setScreen(7);
                // The shared name becomes the input buffer object itself, so later edits to the
                // buffer also change playerName.
                playerName = inputBuffer;
                break;
                
            case 3:
                
                // start a new player
                if ( allowStart ) {
                    
                    // Starting a new player deletes the saved fight. Name entry follows, with the
                    // game modes pager reset to the character page and its first option.
                    FightCanvas.deleteSave();
                    setScreen(2);
                    modeIndex = 0;
                    optionIndex = 0;
                    
                }
                break;

            case 4:
                
                switch ( settingsPage ) {
                    
                    case 0:
                        
                        if ( subCursor < 3 ) {
                            
                            // Page 0 items 0..2 choose the difficulty; item 3 toggles sound through
                            // toggleSound.
                            if ( difficulty != subCursor ) {
                                
                                // register new value
                                difficulty = subCursor;
                                // file will need saving
                                settingsDirty = true;
                                
                            }
                            
                        } else {
                            
                            toggleSound();
                            settingsDirty = true;
                            
                        }
                        break;
                        
                    case 1:
                        
                        // only one value may be raised
                        if ( !changed ) {
                            
                            // Each skill has its own step and ceiling: stamina rises by 10 up to
                            // 500, punch by 1 up to 15, kick and block by 1 up to 20, and special
                            // by 1 up to 30.
                            switch ( subCursor ) {
                                    
                                case 0: playerStamina = stepValue(playerStamina, 500, 10); break;
                                case 1: playerPunch = stepValue(playerPunch, 15, 1); break;
                                case 2: playerKick = stepValue(playerKick, 20, 1); break;
                                case 3: playerBlock = stepValue(playerBlock, 20, 1); break;
                                case 4: playerSpecial = stepValue(playerSpecial, 30, 1); break;
                                
                            }
                            // stepValue saved the player before the raised value was stored
                            saveSelectPlayer();
                            
                            // changed is set even when the value was already at its ceiling, so
                            // one press on page 1 uses up the single raise allowed for this visit.
                            changed = true;
                            
                        }
                        break;
                        
                }
                break;

            // The help and about screens both return to the main menu with the right soft key.
            case 5:
            case 6:
                
                // jump to the menu
                setScreen(1);
                break;
                
            // game modes screen
            case 7:
                
                switch ( modeIndex ) {
                    
                    case 0:

                        // character chosen: continue with side selection
                        FightCanvas.fighterIndex = optionIndex;
                        // The chosen character is copied to both FightCanvas.fighterIndex and
                        // playerIndex. The option is then reset for the side page that follows.
                        playerIndex = optionIndex;
                        optionIndex = 0;
                        // setScreen(7) while already on screen 7 only sets dirty, so the new page
                        // gets a full redraw on the next frame.
                        setScreen(7);
                        modeIndex = 3;
                        break;
                        
                    case 1:

                        // Item 0 of page 1 starts a fresh game at level 0 at once. The other items
                        // record gameMode and go on to page 2 to choose the level.
                        if ( optionIndex == 0 ) {

                            // Story mode from the start clears the save, sets level 0 and starts
                            // the fight. It leaves the menu cursor on row 1 for when the menu is
                            // shown again.
                            gameMode = 0;
                            modeIndex = 1;
                            optionIndex = 0;
                            FightCanvas.deleteSave();
                            FightCanvas.levelIndex = 0;
                            FightCanvas.getInstance().startGame();
                            menuCursor = 1;
                            break;
                            
                        }

                        // Options 1 and 2 become gameMode 1 (one fight) or 2 (endless), and
                        // modeIndex moves to page 2 to choose the level.
                        gameMode = optionIndex;
                        modeIndex++;
                        optionIndex = 0;
                        break;
                        
                    case 2:
                        
                        // On page 2 the chosen option, 0 to 5, becomes the starting level. The
                        // pager is reset to page 1 before the fight starts.
                        modeIndex = 1;
                        FightCanvas.levelIndex = optionIndex;
                        optionIndex = 0;
                        FightCanvas.getInstance().startGame();
                        menuCursor = 1;
                        break;
                        
                    case 3:
                        
                        // new player ID
                        sessionId = Util.randomInt(100000000);
                        // reset players score
                        playerLevel = 0;
                        playerPoints = 0;
                        // sideIndex takes the side page option. The skills then come from row 3 of
                        // OpponentController.difficultyTable, columns 0 to 5 in the order stamina,
                        // punch, kick, block, delay, special, which are the same columns the modes
                        // page bars read.
                        sideIndex = optionIndex;

                        // default settings for player
                        playerStamina = OpponentController.difficultyTable[3][0];
                        playerPunch = OpponentController.difficultyTable[3][1];
                        playerKick = OpponentController.difficultyTable[3][2];
                        playerBlock = OpponentController.difficultyTable[3][3];
                        playerDelay = OpponentController.difficultyTable[3][4];
                        playerSpecial = OpponentController.difficultyTable[3][5];
                                  
                        // The new player is stored at once, so on the next start run finds
                        // SelectPlayer and opens the player screen instead of name entry.
                        saveSelectPlayer();
                        
                        // Clearing leftSprite makes loadPlayerImages load the chosen character and
                        // side. The gc call lets the old sheet be freed before the new one is
                        // loaded.
                        FightCanvas.leftSprite = null;
                        System.gc();
                        loadPlayerImages();
                        FightCanvas.fighterIndex = playerIndex;
                        
                        // jump to main menu
                        modeIndex = 1;
                        optionIndex = 0;
                        setScreen(1);
                        break;
                        
                }
                break;
                
            case 8:
                
                // a request still running takes no other
                if ( netBusy ) break;
                // netState drives the score screen: 0 means send the score, 1 means the send
                // succeeded, 2 means a ranking table is shown, and 3 is the choice between own
                // ranking and top ten.
                switch ( netState ) {
                    
                    case 0:

                        // netBusy is set before the thread starts, which sends run into its
                        // network branch. With netState 0 that branch calls submitScore.
                        netBusy = true;
                        Thread.yield();
                        // send the score from a new thread
                        new Thread(this).start();
                        break;
                        
                    case 1:
                        
                        // After a successful send, the right key opens the ranking choice.
                        netState = 3;
                        break;
                        
                    case 2:
                        
                        // A challenge may start only 5 seconds after the table arrived; paint
                        // leaves the right soft key label blank until then. The selected row's
                        // characterList value becomes the fight level.
                        if ( System.currentTimeMillis() - timeStamp > 5000L ) {
                            
                            // play the level of the selected entry
                            FightCanvas.levelIndex = characterList[subCursor];
                            gameMode = 3;
                            FightCanvas.getInstance().startGame();
                            // The score screen returns to state 0 with no message for the next
                            // visit.
                            netState = 0;
                            statusText = "";
                            
                        }
                        break;
                        
                    case 3:
                        
                        // load the top ten
                        subCursor = 0;
                        // boardMode 1 makes run call fetchRanking with 0, which requests the plain
                        // top ten.
                        boardMode = 1;
                        // run loads it on a thread of its own, started with netBusy set
                        netBusy = true;
                        new Thread(this).start();
                        break;
                        
                }
                break;
                
        }

    }

    // ------------------------------------------------------------------------
    /**
     * Marks the canvas as visible and repaints it completely.
     */
    public void showNotify() {
        
        super.showNotify();
        
        // update screen state
        hidden = false;
        // A canvas returning to view may have been drawn over, so the next paint redraws
        // everything.
        dirty = true;
        
    }

    // ------------------------------------------------------------------------
    /**
     * Marks the canvas as hidden.
     */
    public void hideNotify() {
        
        super.hideNotify();
        
        // update screen state
        hidden = true;
        
    }
    
    // ------------------------------------------------------------------------
    /**
     * Clears the screen with the background color. If <code>type</code> is
     * 0, the inner panel is filled as well.
     */
    public static void drawFrame(Graphics aG, int type) {
        
        // The clip is reset to the whole 128 by 128 screen first, because earlier drawing may have
        // narrowed it.
        aG.setClip(0, 0, 128, 128);
        aG.setColor(0x220000);
        aG.fillRect(0, 0, 128, 128);
        
        if ( type == 0 ) {
            
            // Type 0 adds the inner panel, 118 by 102 at (5,23). Any other type leaves only the
            // dark background.
            aG.setColor(0x7C1E0A);
            aG.fillRect(5, 23, 118, 102);
            
        }
        
    }
    
    // ------------------------------------------------------------------------
    /**
     * Paints the current screen. When <code>dirty</code> is set the whole
     * screen is redrawn, otherwise only the changed parts.
     */
    public void paint(Graphics g) {
        
        // do not do anything if window is not visible
        if ( hidden ) return;

        // Any exception while painting is swallowed by the outer catch. dirty then stays set, so
        // the next frame attempts a full redraw again.
        try {

            // The background is cleared only on full redraws. Partial frames paint over the
            // previous image.
            if ( dirty ) drawFrame(g, 0);

            switch ( screen ) {
                
                // logo
                case 0:
                    
                    if ( dirty ) g.drawImage(logoImage, 0, 0, 0);
                    break;
                    
                // main menu
                case 1: {
                    
                    // Menu rows start at y 25 and are 10 pixels apart, so row n is drawn at 25 +
                    // 10n; row 3, for example, is at y 55.
                    int top = 25;
                    
                    if ( dirty ) {
                        
                        g.setColor(0xD83310);
                        g.drawLine(0, 1, 128, 0);
                        g.drawLine(0, 3, 128, 3);
                        g.setColor(0x7C1E0A);
                        g.drawLine(0, 2, 128, 2);
                        
                        Util.drawHeader("WFC", g);
                        Util.drawSoftKeys(Util.strings[37], "", g);
                        
                        // draw menu items
                        g.setFont(normalFont);
                        int menuPadding = 10;
                        
                        if ( FightCanvas.hasSave() ) {
                            
                            for ( int index = 0; index < menuSize; index++ ) {
                                
                                int ink = (index == menuCursor) ? 0xFFFF00 : 0xFFFFFF;
                                Util.drawText(Util.strings[menuBase + index + 25], g, 64, top + index * menuPadding, 1, ink);
                                
                            }
                            
                        } else {
                            
                            // without a saved game the first item is not drawn
                            for ( int index = 1; index < menuSize; index++ ) {
                                
                                int ink = (index == menuCursor) ? 0xFFFF00 : 0xFFFFFF;
                                Util.drawText(Util.strings[menuBase + index + 25], g, 64, top + index * menuPadding, 1, ink);
                                
                            }
                            
                        }

                        // draw menu selector
                        int cursorY = top - 3 + menuCursor * menuPadding;
                        // The selector for row n is a box from y 24 + 10n to 34 + 10n (cursorY is
                        // 22 + 10n), with short lines out towards the screen edges at its middle,
                        // y 29 + 10n. For example, row 2 gives a box from 44 to 54.
                        g.setColor(0xFFFF00);
                        g.drawLine(8, cursorY + 2 + menuPadding / 2, 20, cursorY + 2 + menuPadding / 2);
                        g.drawLine(108, cursorY + 2 + menuPadding / 2, 120, cursorY + 2 + menuPadding / 2);
                        g.drawRect(20, cursorY + 2, 88, menuPadding);
                        // This break leaves the case after a full redraw, so the partial update
                        // below runs only on frames where dirty is false.
                        break;
                        
                    }
                        
                    // update only the previous and the current menu item
                    if ( prevSelection != menuCursor ) {
                        
                        // prevSelection is not reset after drawing, so while it differs from
                        // menuCursor these two rows and selectors are redrawn on every frame until
                        // the next move. Each pass draws the same result.
                        g.setFont(normalFont);
                        int menuPadding = 10;

                        // unselect previous item
                        Util.drawText(Util.strings[menuBase + prevSelection + 25], g, 64, top + prevSelection * menuPadding, 1, 0xFFFFFF);

                        // select current item
                        Util.drawText(Util.strings[menuBase + menuCursor + 25], g, 64, top + menuCursor * menuPadding, 1, 0xFFFF00);
                        
                        // erase old selector
                        int cursorY = top - 3 + prevSelection * menuPadding;
                        g.setColor(0x7C1E0A);
                        g.drawLine(8, cursorY + 2 + menuPadding / 2, 20, cursorY + 2 + menuPadding / 2);
                        g.drawLine(108, cursorY + 2 + menuPadding / 2, 120, cursorY + 2 + menuPadding / 2);
                        g.drawRect(20, cursorY + 2, 88, menuPadding);
                        
                        // draw new selector
                        int newCursorY = top - 3 + menuCursor * menuPadding;
                        g.setColor(0xFFFF00);
                        g.drawLine(8, newCursorY + 2 + menuPadding / 2, 20, newCursorY + 2 + menuPadding / 2);
                        g.drawLine(108, newCursorY + 2 + menuPadding / 2, 120, newCursorY + 2 + menuPadding / 2);
                        g.drawRect(20, newCursorY + 2, 88, menuPadding);

                    }
                    break;
                    
                }

                // name entry
                case 2: {
                
                    if ( dirty ) {

                        // drawFrame type 1 leaves out the standard inner panel, because this
                        // screen draws its own panel from y 43 to 102.
                        drawFrame(g, 1);
                        Util.drawHeader(Util.strings[36], g);
                        
                        if ( nameText != null ) {

                            g.setFont(smallFont);
                            Util.drawText(nameText, g, 64, 19, 1, 0xFFFFFF);

                        }
                        
                        // draw panel bounds
                        g.setColor(0x612A1F);
                        g.drawLine(5, 43, 5, 102);
                        g.drawLine(5, 43, 123, 43);
                        g.drawLine(123, 43, 123, 102);
                        g.drawLine(5, 102, 123, 102);
                        // draw panel
                        g.setColor(0x7C1E0A);
                        g.fillRect(5, 43, 118, 59);
                        
                        // draw input field area
                        g.setColor(0x000000);
                        // The black input field is 98 by 14 at (15,22), and the entered text is
                        // drawn at (18,25) inside it.
                        g.fillRect(15, 22, 98, 14);
                        
                        g.setFont(normalFont);
                        
                        // if last key is not yet committed and enough time is elapsed
                        // since its last keypress, commit last pending character
                        if ( pendingKey != -1 && System.currentTimeMillis() - lastKeyTime > 500L )
                            commitPending();
                        
                        // entered text followed by the pending letter
                        displayBuffer.setLength(0);
                        // The pending letter is shown after the committed text but is not yet in
                        // inputBuffer. For example, buffer "AN" with pendingKey 5 and charIndex 0
                        // shows "ANJ".
                        displayBuffer.append(inputBuffer);
                        if ( pendingKey != -1 )
                            displayBuffer.append(keyLetters[pendingKey].charAt(charIndex));
                        
                        Util.drawText(displayBuffer.toString(), g, 18, 25, 0, 0xFFFFFF);
                        
                        // draw keypad
                        int lexemePos = 0;
                        // The 28 cells are 14 pixels apart: cell (col,row) is drawn at x 20 +
                        // 14·col, y 52 + 14·row, taking letters from the layout string in row
                        // order.
                        for ( int row = 0; row < 4; row++ ) {
                            
                            for ( int col = 0; col < 7; col++ ) {
                            
                                String lexeme = "ABCDEFGHIJKLMNOPQRSTUVWXYZ <".substring(lexemePos, lexemePos + 1);
                                lexemePos++;
                                Util.drawText(lexeme, g, 20 + col * 14, 52 + row * 14, 5, 0xFFFFFF);
                                
                            }
                            
                        }
                        
                        Util.drawText("-", g, 107, 94, 5, 0xFFFFFF);
                        
                        // draw keypad cursor
                        int cursorX = 20 + cursorCol * 14;
                        // The cursor box is 13 pixels square with its top-left at (13 + 14·col, 44
                        // + 14·row): cursorY is 65 + 14·row, and the box starts 21 above it.
                        // Column 0, row 0 gives (13,44), around the letter drawn at (20,52).
                        int cursorY = 67 + cursorRow * 14 - 2;

                        g.setColor(0xFFFFFF);
                        g.drawRoundRect(cursorX - 7, cursorY - 6 - 15, 13, 13, 4, 4);
                        
                        Util.drawSoftKeys(Util.strings[40], Util.strings[37], g);
                        break;
                        
                    }

                    // erase old input text
                    g.setColor(0x000000);
                    // On partial frames the text field is still redrawn every time, so a letter
                    // committed by the timeout, or a newly cycled pending letter, shows without a
                    // full redraw.
                    g.fillRect(15, 22, 98, 14);
                    
                    g.setFont(normalFont);
                    
                    // This uses the same 500 ms timeout as the full redraw, so a pending letter is
                    // committed on the first frame after the pause, whichever path runs.
                    if ( pendingKey != -1 && System.currentTimeMillis() - lastKeyTime > 500L )
                        commitPending();
                    
                    displayBuffer.setLength(0);
                    displayBuffer.append(inputBuffer);
                    if ( pendingKey != -1 )
                        displayBuffer.append(keyLetters[pendingKey].charAt(charIndex));
                    
                    Util.drawText(displayBuffer.toString(), g, 18, 25, 0, 0xFFFFFF);
                    
                    // erase previous keypad cursor
                    int cursorX = 20 + prevCol * 14;
                    int cursorY = 67 + prevRow * 14 - 2;
                    
                    // The old cursor is erased by redrawing its outline in the panel colour before
                    // the new one is drawn. When the old and new positions are equal, the box is
                    // erased and drawn again in place.
                    g.setColor(0x7C1E0A);
                    g.drawRoundRect(cursorX - 7, cursorY - 6 - 15, 13, 13, 4, 4);
                    
                    // draw keypad cursor
                    int newCursorX = 20 + cursorCol * 14;
                    int newCursorY = 67 + cursorRow * 14 - 2;
                    
                    g.setColor(0xFFFFFF);
                    g.drawRoundRect(newCursorX - 7, newCursorY - 6 - 15, 13, 13, 4, 4);
                    break;
                    
                }
                    
                // player screen
                case 3: {
                    
                    // The player is read back from the record store on every frame, so this screen
                    // shows the stored values.
                    loadSelectPlayer();
                    
                    drawFrame(g, 1);
                    g.setColor(0xFFFFFF);
                    g.setFont(largeFont);
                    g.drawString(Util.strings[28], 64 - largeFont.stringWidth(Util.strings[28]) / 2, 1, 0);
                    
                    // The right soft key label appears only when a new player may be created,
                    // matching the check in activate.
                    if ( allowStart ) {
                        
                        Util.drawSoftKeys(Util.strings[38], Util.strings[39], g);
                        
                    } else {
                        
                        Util.drawSoftKeys(Util.strings[38], "", g);
                        
                    }
                    
                    try {
                        
                        // The frame width comes from frameBounds and the frame is chosen through
                        // a clip. A missing sprite throws here and is caught, so the text below
                        // still draws.
                        int w = frameBounds[playerIndex][1] - frameBounds[playerIndex][0] - 1;
                        int h = FightCanvas.leftSprite.getHeight();
                        g.setClip(64 - w / 2, 15, w, h);
                        // The sheet is shifted left by frameOffsets[playerIndex][0] so that the
                        // chosen frame lands inside the clip, which is w pixels wide and centred
                        // on x 64.
                        g.drawImage(FightCanvas.leftSprite, 64 - w / 2 - frameOffsets[playerIndex][0], 15, 0);
                        
                    } catch ( Exception ex ) {
                        
                        ex.printStackTrace();
                        
                    }
                    
                    g.setFont(smallFont);
                    
                    // The clip is reset so that the narrow sprite clip above does not cut off the
                    // text and bars.
                    g.setClip(0, 0, 128, 128);
                    g.setColor(0xFFFFFF);
                    g.drawString(Util.strings[53], 10, 33, 0);
                    g.drawString("" + playerLevel, 12, 43, 0);
                    
                    g.drawString(Util.strings[54], 95, 33, 0);
                    g.drawString("" + playerPoints, 97, 43, 0);
                    
                    // The labels sit at y 66, 76, 86, 96 and 106, which is 126 minus 60 down to
                    // 20, and each bar starts 1 pixel below its label's y.
                    int h2 = 126;
                    g.drawString(Util.strings[47], 3, h2 - 60, 0);
                    g.drawString(Util.strings[48], 3, h2 - 50, 0);
                    g.drawString(Util.strings[49], 3, h2 - 40, 0);
                    g.drawString(Util.strings[50], 3, h2 - 30, 0);
                    g.drawString(Util.strings[52], 3, h2 - 20, 0);
                    
                    // value bars
                    int ww = (playerStamina - 150) * 60 / (500 - 150);
                    // Each bar maps the skill's range onto 0 to 60 pixels, then adds 3. Stamina
                    // uses 150 to 500; for example, 325 gives 175 · 60 / 350 = 30, a bar 33 pixels
                    // wide.
                    g.fillRect(64, h2 - 60 + 1, ww + 3, 8);

                    // Punch uses the range 2 to 15, so its raise ceiling of 15 gives the full 60
                    // plus 3, a bar 63 pixels wide.
                    ww = (playerPunch - 2) * 60 / (15 - 2);
                    g.fillRect(64, h2 - 50 + 1, ww + 3, 8);
                    
                    ww = (playerKick - 3) * 60 / (20 - 3);
                    g.fillRect(64, h2 - 40 + 1, ww + 3, 8);
                    
                    ww = (playerBlock - 5) * 60 / (20 - 5);
                    g.fillRect(64, h2 - 30 + 1, ww + 3, 8);
                    
                    ww = (playerSpecial - 7) * 60 / (30 - 7);
                    g.fillRect(64, h2 - 20 + 1, ww + 3, 8);
                    
                    break;
                    
                }
                    
                // settings screen
                case 4: {

                    // The settings screen is drawn in full on every frame, whether or not dirty is
                    // set.
                    drawFrame(g, 0);

                    // On page 1 the right key label disappears once a value has been raised,
                    // because activate ignores the key from then on.
                    switch ( settingsPage ) {
                       
                        case 0:
                            
                            Util.drawSoftKeys(Util.strings[38], Util.strings[40], g);
                            break;
                            
                        case 1:
                            
                            if ( !changed ) {
                                
                                Util.drawSoftKeys(Util.strings[38], Util.strings[40], g);
                                
                            } else {
                                
                                Util.drawSoftKeys(Util.strings[38], "", g);
                                
                            }
                            break;
                                
                        case 2:

                            Util.drawSoftKeys(Util.strings[38], "", g);
                            break;
                                
                    }
                    
                    Util.drawHeader(Util.strings[27], g);
                    g.setFont(normalFont);
                    int top = 22;

                    switch ( settingsPage ) {
                        
                        case 0:
                            
                            g.setClip(0, 0, 128, 128);
                            for ( int i = 0; i <= 2; i++ ) {
                                
                                // Difficulty rows are 18 pixels apart from y 25. The chosen
                                // difficulty is yellow, and the cursor box marks subCursor
                                // independently of it.
                                if ( difficulty == i ) {
                                    
                                    Util.drawText(Util.strings[43 + i], g, 64, 25 + i * 18, 1, 0xFCF307);
                                    
                                } else {
                                    
                                    Util.drawText(Util.strings[43 + i], g, 64, 25 + i * 18, 1, 0xFFFFFF);
                                    
                                }
                                
                                if ( subCursor == i ) drawCursor(g, 25 + i * 18);
                                
                            }
                                
                            // sound item is highlighted when sound is enabled
                            if ( Options.isEnabled() ) {
                            
                                Util.drawText(Util.strings[46], g, 64, 88, 1, 0xFCF307);

                            } else {

                                Util.drawText(Util.strings[46], g, 64, 88, 1, 0xFFFFFF);

                            }
                                
                            if ( subCursor == 3 ) drawCursor(g, 88);
                            break;
                        
                        case 1:

                            g.setFont(smallFont);
                            g.setClip(0, 0, 128, 128);
                            Util.drawText(Util.strings[58], g, 64, 18, 1, 0xFFFFFF);
                            
                            // Skill rows start at y 37 and are 15 pixels apart, ending at y 97 for
                            // special, in the same order as the subCursor cases in activate.
                            top += 15;
                            
                            g.setClip(0, 0, 128, 128);
                            Util.drawText(Util.strings[47] + " " + playerStamina, g, 64, top, 1, 0xFFFFFF);
                            if ( subCursor == 0 ) drawCursor(g, top);
                            
                            top += 15;

                            g.setClip(0, 0, 128, 128);
                            Util.drawText(Util.strings[48] + " " + playerPunch, g, 64, top, 1, 0xFFFFFF);
                            if ( subCursor == 1 ) drawCursor(g, top);
                            
                            top += 15;
                            
                            g.setClip(0, 0, 128, 128);
                            Util.drawText(Util.strings[49] + " " + playerKick, g, 64, top, 1, 0xFFFFFF);
                            if ( subCursor == 2 ) drawCursor(g, top);
                            
                            top += 15;
                            
                            g.setClip(0, 0, 128, 128);
                            Util.drawText(Util.strings[50] + " " + playerBlock, g, 64, top, 1, 0xFFFFFF);
                            if ( subCursor == 3 ) drawCursor(g, top);
                            
                            top += 15;
                            
                            g.setClip(0, 0, 128, 128);
                            Util.drawText(Util.strings[52] + " " + playerSpecial, g, 64, top, 1, 0xFFFFFF);
                            if ( subCursor == 4 ) drawCursor(g, top);
                            break;
                            
                    }
                    break;
                    
                }
                    
                // help screen
                case 5: {
                    
                    // Help text is drawn from y 23 down. Page 0 starts there, while pages 1 to 5
                    // step down 10 pixels before their first line.
                    drawFrame(g, 1);
                    
                    Util.drawHeader("HELP", g);
                    Util.drawSoftKeys("", "MENU", g);

                    // The "prev page" and "next page" hints appear only where moveUp or moveDown
                    // can still change the page, since both clamp instead of wrapping.
                    if ( helpPage > 0 ) {
                        
                        g.setFont(normalFont);
                        Util.drawText("prev page", g, 64, 20, 1, 0xFFFF00);
                        
                    }
                    
                    if ( helpPage < pageCount - 1 ) {
                        
                        g.setFont(normalFont);
                        Util.drawText("next page", g, 64, 114, 1, 0xFFFF00);
                        
                    }
                        
                    int y = 23;
                    int ink = 0xFFFFFF;
                        
                    switch ( helpPage ) {
                        
                        case 0:
                            
                            g.setFont(normalFont);
                            Util.drawText(Util.strings[93], g, 64, y, 1, ink);
                            y += 12;
                            g.setFont(smallFont);
                            Util.drawText(Util.strings[94], g, 64, y, 1, ink);
                            y += 10;
                            Util.drawText(Util.strings[95], g, 1, y, 0, ink);
                            y += 10;
                            Util.drawText(Util.strings[96], g, 1, y, 0, ink);
                            y += 10;
                            Util.drawText(Util.strings[97], g, 1, y, 0, ink);
                            y += 10;
                            Util.drawText(Util.strings[98], g, 1, y, 0, ink);
                            y += 10;
                            Util.drawText(Util.strings[99], g, 1, y, 0, ink);
                            break;
                            
                        case 1:
                            
                            g.setFont(smallFont);
                            y += 10;
                            Util.drawText(Util.strings[100], g, 1, y, 0, ink);
                            y += 10;
                            Util.drawText(Util.strings[101], g, 1, y, 0, ink);
                            y += 10;
                            Util.drawText(Util.strings[102], g, 1, y, 0, ink);
                            y += 10;
                            Util.drawText(Util.strings[103], g, 1, y, 0, ink);
                            y += 10;
                            Util.drawText(Util.strings[104], g, 1, y, 0, ink);
                            y += 10;
                            Util.drawText(Util.strings[105], g, 1, y, 0, ink);
                            y += 10;
                            Util.drawText(Util.strings[106], g, 1, y, 0, ink);
                            y += 10;
                            Util.drawText(Util.strings[107], g, 1, y, 0, ink);
                            y += 10;
                            break;
                            
                        case 2:
                            
                            g.setFont(smallFont);
                            y += 10;
                            Util.drawText(Util.strings[108], g, 1, y, 0, ink);
                            y += 12;
                            Util.drawText(Util.strings[109], g, 64, y, 1, ink);
                            y += 10;
                            Util.drawText(Util.strings[110], g, 1, y, 0, ink);
                            y += 10;
                            Util.drawText(Util.strings[111], g, 1, y, 0, ink);
                            y += 10;
                            Util.drawText(Util.strings[112], g, 1, y, 0, ink);
                            y += 10;
                            Util.drawText(Util.strings[113], g, 1, y, 0, ink);
                            y += 10;
                            Util.drawText(Util.strings[114], g, 1, y, 0, ink);
                            y += 10;
                            Util.drawText(Util.strings[115], g, 1, y, 0, ink);
                            y += 10;
                            break;
                            
                        case 3:
                            
                            g.setFont(smallFont);
                            y += 10;
                            Util.drawText(Util.strings[116], g, 1, y, 0, ink);
                            y += 10;
                            Util.drawText(Util.strings[117], g, 1, y, 0, ink);
                            y += 10;
                            Util.drawText(Util.strings[118], g, 1, y, 0, ink);
                            y += 10;
                            Util.drawText(Util.strings[119], g, 1, y, 0, ink);
                            y += 10;
                            Util.drawText(Util.strings[120], g, 1, y, 0, ink);
                            y += 10;
                            Util.drawText(Util.strings[121], g, 1, y, 0, ink);
                            break;
                            
                        case 4:
                            
                            g.setFont(normalFont);
                            y += 10;
                            Util.drawText(Util.strings[74], g, 64, y, 1, ink);
                            y += 12;
                            g.setFont(smallFont);
                            Util.drawText(Util.strings[75] + 4, g, 1, y, 0, ink);
                            y += 10;
                            Util.drawText(Util.strings[76] + 6, g, 1, y, 0, ink);
                            y += 10;
                            Util.drawText(Util.strings[77] + 2, g, 1, y, 0, ink);
                            y += 10;
                            Util.drawText(Util.strings[78] + 1, g, 1, y, 0, ink);
                            y += 10;
                            Util.drawText(Util.strings[79] + 3, g, 1, y, 0, ink);
                            y += 10;
                            Util.drawText(Util.strings[80] + 7, g, 1, y, 0, ink);
                            y += 10;
                            break;
                            
                        case 5:
                            
                            g.setFont(smallFont);
                            y += 10;
                            Util.drawText(Util.strings[81] + 9, g, 1, y, 0, ink);
                            y += 10;
                            Util.drawText(Util.strings[82], g, 1, y, 0, ink);
                            y += 10;
                            Util.drawText(Util.strings[83] + 5, g, 1, y, 0, ink);
                            y += 10;
                            Util.drawText(Util.strings[84] + 8, g, 1, y, 0, ink);
                            y += 10;
                            Util.drawText(Util.strings[85], g, 1, y, 0, ink);
                            y += 13;
                            g.setFont(normalFont);
                            Util.drawText(Util.strings[86], g, 64, y, 1, ink);
                            y += 12;
                            g.setFont(smallFont);
                            Util.drawText(Util.strings[87], g, 1, y, 0, ink);
                            break;
                            
                    }
                    break;
                    
                }
                    
                // about screen
                case 6:
                    
                    Util.drawHeader(Util.strings[31], g);
                    Util.drawSoftKeys("", Util.strings[38], g);
                    
                    g.setFont(normalFont);
                    
                    // With a touch screen, six lines are shown. Otherwise only the second and
                    // third are shown, moved to y 54 and 74.
                    if ( Midlet.touchScreen ) {
                        
                        Util.drawText(Util.strings[61], g, 64, 31, 5, 0xFFFFFF);
                        Util.drawText(Util.strings[62], g, 64, 44, 5, 0xFFFFFF);
                        Util.drawText(Util.strings[63], g, 64, 54, 5, 0xFFFFFF);
                        Util.drawText(Util.strings[64], g, 64, 81, 5, 0xFFFFFF);
                        Util.drawText(Util.strings[65], g, 64, 94, 5, 0xFFFFFF);
                        Util.drawText(Util.strings[66], g, 64, 104, 5, 0xFFFFFF);
                        break;
                        
                    }
                    
                    Util.drawText(Util.strings[62], g, 64, 54, 5, 0xFFFFFF);
                    Util.drawText(Util.strings[63], g, 64, 74, 5, 0xFFFFFF);
                    break;
                    
                // game modes screen
                case 7:

                    drawFrame(g, 1);
                    
                    switch ( modeIndex ) {
                        
                        case 0:
                            
                            Util.drawHeader(Util.strings[33], g);
                            break;
                            
                        case 1:
                            
                            Util.drawHeader(Util.strings[34], g);
                            break;
                            
                        case 2:
                            
                            Util.drawHeader(Util.strings[35], g);
                            break;

                        case 3:

                            Util.drawHeader(Util.strings[57], g);
                            break;
                    
                    }

                    // draw softkey line
                    g.setClip(0, 108, 128, 20);
                    // Pages 0 and 3 show no left key label, because confirm does nothing there.
                    // Page 2 labels the right key with string 42, and the other pages use string
                    // 37.
                    if ( modeIndex != 0 && modeIndex != 3 ) {
                        
                        Util.drawSoftKeys(Util.strings[38], (modeIndex == 2) ? Util.strings[42] : Util.strings[37], g);
                        
                    } else {
                        
                        Util.drawSoftKeys("", Util.strings[37], g);
                        
                    }
                    
                    g.setClip(0, 0, 128, 128);
                    g.setFont(titleFont);
                    
                    switch ( modeIndex ) {
                        
                        case 0:
                        case 2: {
                            
                            g.setColor(0);
                            // On pages 0 and 2 the white title band is centred 30 pixels above the
                            // screen's middle, at y 34, to leave room for the stat bars below.
                            g.drawLine(0, 64 - titleFont.getHeight() / 2 - 30 - 1, 128, 64 - titleFont.getHeight() / 2 - 30 - 1);
                            g.drawLine(0, 64 + titleFont.getHeight() / 2 - 30, 128, 64 + titleFont.getHeight() / 2 - 30);
                            
                            g.setColor(0xFFFFFF);
                            g.fillRect(0, 64 - titleFont.getHeight() / 2 - 30, 128, titleFont.getHeight());
                            
                            g.setClip(0, 0, 128, 128);
                            // On pages 0 and 2 the option index also picks the title text, strings
                            // 0 to 5.
                            Util.drawText(Util.strings[optionIndex], g, 64, 34, 5, 0x0);

                            g.setFont(smallFont);
                            g.setColor(0xFFFFFF);
                            
                            int h2 = 120;
                            g.drawString(Util.strings[47], 3, h2 - 60, 0);
                            g.drawString(Util.strings[48], 3, h2 - 50, 0);
                            g.drawString(Util.strings[49], 3, h2 - 40, 0);
                            g.drawString(Util.strings[50], 3, h2 - 30, 0);
                            g.drawString(Util.strings[52], 3, h2 - 20, 0);
                            
                            // value bars of the selected difficulty
                            int w2 = 55;
                            int ww = 0;
                            
                            // The bars show the difficultyTable row of the highlighted option,
                            // scaled to 0 to 55 pixels plus 5, using the same ranges as the player
                            // screen. Column 4, the delay, has no bar.
                            ww = (OpponentController.difficultyTable[optionIndex][0] - 150) * w2 / (500 - 150);
                            g.fillRect(64, h2 - 60 + 1, ww + 5, 8);

                            ww = (OpponentController.difficultyTable[optionIndex][1] - 2) * w2 / (15 - 2);
                            g.fillRect(64, h2 - 50 + 1, ww + 5, 8);
                            
                            ww = (OpponentController.difficultyTable[optionIndex][2] - 3) * w2 / (20 - 3);
                            g.fillRect(64, h2 - 40 + 1, ww + 5, 8);
                            
                            ww = (OpponentController.difficultyTable[optionIndex][3] - 5) * w2 / (20 - 5);
                            g.fillRect(64, h2 - 30 + 1, ww + 5, 8);
                            
                            ww = (OpponentController.difficultyTable[optionIndex][5] - 7) * w2 / (30 - 7);
                            g.fillRect(64, h2 - 20 + 1, ww + 5, 8);
                            
                            break;
                            
                        }
                            
                        case 1:
                            
                            g.setColor(0);
                            g.drawLine(0, 64 - titleFont.getHeight() / 2 - 1, 128, 64 - titleFont.getHeight() / 2 - 1);
                            g.drawLine(0, 64 + titleFont.getHeight() / 2, 128, 64 + titleFont.getHeight() / 2);
                            g.setColor(0xFFFFFF);
                            g.fillRect(0, 64 - titleFont.getHeight() / 2, 128, titleFont.getHeight());
                            // Page 1 shows the mode name strings[88 + optionIndex], so strings 88
                            // to 90.
                            Util.drawText(Util.strings[optionIndex + 88], g, 64, 64, 5, 0x0);
                            break;
                            
                        case 3:
                            
                            g.setColor(0);
                            g.drawLine(0, 64 - titleFont.getHeight() / 2 - 1, 128, 64 - titleFont.getHeight() / 2 - 1);
                            g.drawLine(0, 64 + titleFont.getHeight() / 2, 128, 64 + titleFont.getHeight() / 2);
                            g.setColor(0xFFFFFF);
                            g.fillRect(0, 64 - titleFont.getHeight() / 2, 128, titleFont.getHeight());
                            
                            // color of the selected side
                            g.setClip(20, 64 - titleFont.getHeight() / 2, 88, titleFont.getHeight());
                            // The side colour fills an 88-pixel strip clipped inside the band;
                            // option 2, for example, shows 0x112299.
                            g.setColor(sideColors[optionIndex]);
                            g.fillRect(20, 64 - titleFont.getHeight() / 2, 88, titleFont.getHeight());
                            break;
                            
                    }
                    break;
                        
                // score server screen
                case 8:
                    
                    // The score screen is drawn inside its own try. A failure there is swallowed,
                    // and dirty is still cleared after the outer switch.
                    try {
                    
                        drawFrame(g, 0);
                        g.setColor(0xFFFFFF);
                        Util.drawHeader(Util.strings[30], g);
                        
                        // The first switch picks the soft key labels for the state, and the second
                        // draws the body. Some body branches clear the frame and draw the header
                        // and labels again over the first pass.
                        switch ( netState ) {
                            
                            case 0:
                                
                                Util.drawSoftKeys(Util.strings[38], Util.strings[41], g);
                                break;
                                
                            case 1:
                                
                                Util.drawSoftKeys(Util.strings[38], Util.strings[37], g);
                                break;
                                
                            case 2:
                                
                                if ( idList.length > 0 ) {
                                    
                                    g.setClip(0, 0, 128, 128);
                                    // For 5 seconds after the table arrives the right key has no
                                    // label, matching the wait that activate enforces before a
                                    // challenge.
                                    if ( System.currentTimeMillis() - timeStamp < 5000L ) {
                                        
                                        Util.drawSoftKeys(Util.strings[38], "", g);
                                        
                                    } else {
                                        
                                        Util.drawSoftKeys(Util.strings[38], Util.strings[42], g);
                                        
                                    }
                                    
                                } else {
                                    
                                    netState = 0;
                                    statusText = Util.strings[92];
                                    
                                }
                                break;
                                
                            case 3:
                                
                                // In the choice state the soft keys read 1 and 2: the left key
                                // loads the player's own ranking and the right key the top ten.
                                Util.drawSoftKeys("1", "2", g);
                                break;
                                
                        }
                        
                        g.setClip(0, 0, 128, 128);
                        g.setFont(normalFont);
                        
                        int white = 0xFFFFFF;
                        switch ( netState ) {
                            
                            case 0:

                                g.setClip(0, 0, 128, 128);
                                
                                // A message left by the last request fills the screen until the
                                // left soft key resets the score screen.
                                if ( statusText != "" ) {
                                    
                                    // show the result of the last request
                                    drawFrame(g, 0);
                                    g.setColor(0xFFFFFF);
                                    Util.drawHeader(Util.strings[30], g);
                                    Util.drawSoftKeys(Util.strings[38], "", g);
                                    g.setClip(0, 0, 128, 128);
                                    Util.drawText(statusText, g, 64, 64, 5, white);
                                    break;
                                    
                                }
                                
                                // While the send runs, the waiting animation replaces the three
                                // lines of introduction text.
                                if ( netBusy ) {
                                    
                                    drawFrame(g, 0);
                                    g.setColor(0x000000);
                                    Util.drawHeader(Util.strings[30], g);
                                    Util.drawSoftKeys(Util.strings[38], "", g);

                                    // animTick cycles from 1 to 15, one step per frame, so
                                    // animTick / 5 grows from 0 to 3. That many '<' marks appear
                                    // left of the message while '>>>' slides into its clip on the
                                    // right. At tick 10, two '<' show and the strip is shifted
                                    // left by one '>' width, so two '>' are visible.
                                    if ( animTick + 1 > 15 ) {
                                        
                                        animTick = 1;
                                        
                                    } else {
                                        
                                        animTick++;
                                        
                                    }
                                    
                                    // waiting animation around the message
                                    g.setFont(largeFont);
                                    for ( int step = 1; step <= animTick / 5; step++ ) {
                                        
                                        Util.drawText("<", g, 64 - largeFont.stringWidth(Util.strings[91]) / 2 - largeFont.stringWidth("<") * step - 5, 58, 0, white);
                                        
                                    }
                                    
                                    g.setClip(0, 44, 128, 84);
                                    Util.drawText(Util.strings[91], g, 64, 64, 5, white);
                                    
                                    g.setClip(64 + largeFont.stringWidth(Util.strings[91]) / 2 + 5, 44, largeFont.stringWidth(">>>"), 40);
                                    Util.drawText(">>>", g, 64 + largeFont.stringWidth(Util.strings[91]) / 2 + 5 - largeFont.stringWidth(">") * (3 - animTick / 5), 58, 0, white);
                                    break;
                                    
                                }
                                
                                Util.drawText(Util.strings[67], g, 64, 39, 5, white);
                                Util.drawText(Util.strings[68], g, 64, 54, 5, white);
                                Util.drawText(Util.strings[69], g, 64, 74, 5, white);
                                break;
                                
                            case 1:
                                
                                // Reaching state 1 means the send has finished, so netBusy is
                                // cleared here as well as in submitScore.
                                netBusy = false;
                                g.setClip(0, 0, 128, 128);

                                // A reply other than ok, with case ignored, is shown raw in lines
                                // of 20 characters from y 35, 15 pixels apart; a 45-character
                                // reply gives lines of 20, 20 and 5. A reply needing more than 20
                                // lines ends in the catch below, before any line is drawn.
                                if ( !rawResponse.trim().toLowerCase().equals("ok") ) {
                                    
                                    // show the server reply in lines of 20 characters
                                    try {
                                        
                                        String[] lines = new String[20];
                                        int strlen = rawResponse.length();
                                        int start = 0;
                                        int cursor = 0;
                                        while ( start <= strlen ) {
                                            
                                            lines[cursor] = rawResponse.substring(start, strlen > start + 20 ? start + 20 : strlen);
                                            start += 20;
                                            cursor++;
                                            
                                        }
                                        for ( int i = 0; i <= cursor - 1; i++ ) {
                                            
                                            Util.drawText(lines[i], g, 64, 35 + i * 15, 1, 0xFFFFFF);
                                            
                                        }
                                        
                                    } catch ( Exception ex ) {
                                        
                                        ex.printStackTrace();
                                        
                                    }
                                    break;
                                    
                                }
                                
                                Util.drawText(Util.strings[70], g, 64, 54, 5, white);
                                Util.drawText(Util.strings[71], g, 64, 69, 5, white);
                                Util.drawText(Util.strings[72], g, 64, 84, 5, white);
                                break;
                                
                            case 2:
                                
                                // While the ranking is being fetched, the same waiting animation
                                // is shown, on a frame without the inner panel.
                                if ( netBusy ) {
                                    
                                    drawFrame(g, 1);
                                    g.setColor(0x000000);
                                    Util.drawHeader(Util.strings[30], g);
                                    Util.drawSoftKeys(Util.strings[38], "", g);

                                    if ( animTick + 1 > 15 ) {
                                        
                                        animTick = 1;
                                        
                                    } else {
                                        
                                        animTick++;
                                        
                                    }
                                    
                                    // waiting animation around the message
                                    g.setFont(largeFont);
                                    for ( int step = 1; step <= animTick / 5; step++ ) {
                                        
                                        Util.drawText("<", g, 64 - largeFont.stringWidth(Util.strings[91]) / 2 - largeFont.stringWidth("<") * step - 5, 58, 0, white);
                                        
                                    }
                                    
                                    g.setClip(0, 44, 128, 84);
                                    Util.drawText(Util.strings[91], g, 64, 64, 5, white);
                                    
                                    g.setClip(64 + largeFont.stringWidth(Util.strings[91]) / 2 + 5, 44, largeFont.stringWidth(">>>"), 40);
                                    Util.drawText(">>>", g, 64 + largeFont.stringWidth(Util.strings[91]) / 2 + 5 - largeFont.stringWidth(">") * (3 - animTick / 5), 58, 0, white);
                                    break;
                                    
                                }
                                
                                drawFrame(g, 1);
                                
                                if ( idList.length > 0 ) {
                                    
                                    g.setClip(0, 0, 128, 128);
                                    if ( System.currentTimeMillis() - timeStamp < 5000L ) {
                                        
                                        Util.drawSoftKeys(Util.strings[38], "", g);
                                        
                                    } else {
                                        
                                        Util.drawSoftKeys(Util.strings[38], Util.strings[42], g);
                                        
                                    }
                                    
                                } else {
                                    
                                    netState = 0;
                                    statusText = Util.strings[92];
                                    
                                }
                                
                                // count table entries
                                entryCount = 0;
                                // Rows are counted from the top. The own-ranking view stops at the
                                // first rank of 0 or less, and the top ten stops at the first id
                                // of 0 or less; unfilled slots read 0 because fetchRanking
                                // allocates new arrays.
                                if ( boardMode == 0 ) {
                                    
                                    while ( entryCount < rankList.length && rankList[entryCount] > 0 ) entryCount++;
                                    
                                } else {
                                    
                                    while ( entryCount < idList.length && idList[entryCount] > 0 ) entryCount++;
                                    
                                }
                                
                                // An empty table falls back to state 0 with a message, and repaint
                                // asks for a frame that shows it.
                                if ( entryCount == 0 ) {
                                    
                                    netState = 0;
                                    statusText = Util.strings[59];
                                    repaint();
                                    break;
                                    
                                }
                                
                                // The column headers at x 10, 30, 70 and 100 line up with the four
                                // columns drawn for each row below.
                                Util.drawText(Util.strings[56], g, 10, 2, 0, white);
                                Util.drawText(Util.strings[55], g, 30, 2, 0, white);
                                Util.drawText(Util.strings[53], g, 70, 2, 0, white);
                                Util.drawText(Util.strings[54], g, 100, 2, 0, white);
                                
                                // draw results table
                                for ( int i = 0; i <= entryCount - 1; i++ ) {
                                    
                                    g.setClip(0, 0, 128, 128);
                                    
                                    // The player's own row is yellow even when the cursor is on
                                    // it. The cursor row is red and all others are white.
                                    int barColor;
                                    // mark own entry and the selected entry
                                    if ( idList[i] == sessionId ) {

                                        barColor = 0xFFFF00;

                                    } else if ( subCursor == i ) {
                                        
                                        barColor = 0xFF0000;
                                        
                                    } else {
                                        
                                        barColor = 0xFFFFFF;
                                        
                                    }
                                    
                                    try {
                                        
                                        // Row i is drawn at y 15 + 10·i. The first column is the
                                        // server's rank in the own-ranking view, and the position
                                        // i + 1 in the top ten.
                                        Util.drawText("" + (boardMode == 0 ? rankList[i] : i + 1), g, 10, 15 + i * 10, 0, barColor);
                                        Util.drawText("" + nameList[i], g, 30, 15 + i * 10, 0, barColor);
                                        Util.drawText("" + levelList[i], g, 70, 15 + i * 10, 0, barColor);
                                        Util.drawText("" + pointsList[i], g, 100, 15 + i * 10, 0, barColor);
                                        
                                    } catch ( Exception ex ) {
                                        
                                        ex.printStackTrace();
                                        
                                    }
                                    
                                }
                                break;
                                
                            case 3:

                                drawFrame(g, 0);
                                g.setColor(0x000000);
                                Util.drawHeader(Util.strings[30], g);
                                Util.drawSoftKeys("1", "2", g);
                                g.setClip(0, 0, 128, 128);
                                Util.drawFooter(Util.strings[73], "", "", g);
                                break;
                                
                        }
                    
                    } catch ( Exception ex ) {

                    }
                    break;
                    
            }
            
            // reset dirty state
            dirty = false;
            
        } catch ( Exception ex ) {

        }
        
    }
    
    // ------------------------------------------------------------------------
    /**
     * When started for a network request, loads the ranking chosen on the
     * choice screen (state 3) or else submits the score. Otherwise waits
     * for the logo, restores the saved player and then repaints the screen
     * until the MIDlet exits.
     */
    public void run() {
        
        // The same Runnable serves two threads. The constructor starts it with netBusy false,
        // which gives the repaint loop. activate, or the left soft key on the choice screen, sets
        // netBusy to true before starting a second thread, so that thread only loads the ranking or
        // submits the score.
        if ( netBusy ) {
            
            // network handling thread
            if ( netState == 3 ) {
                
                // fetchRanking gets the player's id for the own ranking, or 0 for the top ten. Its
                // parameter shares the name of the static sessionId field.
                try {
                    
                    fetchRanking(boardMode == 0 ? sessionId : 0);
                    
                } catch ( Exception ex ) {
                    
                    // a reply cut short keeps the entries read before the break
                    ex.printStackTrace();
                    
                }
                // the table is parsed: the ranking screen may show it
                netBusy = false;
                
            } else submitScore();
            
        } else {
            
            // wait 5 seconds for splashscreen duration
            try {

                // The logo screen stays up for 5 seconds before settings and the player are read.
                Thread.sleep(5000L);
            
            } catch ( InterruptedException ex ) {

                ex.printStackTrace();
                
            }
            
            // restore the saved difficulty and sound switch
            loadSettings();

            // attempt reading player info from saved record store
            if ( Util.recordExists("SelectPlayer") ) {
                
                // This restores the stored player into the static fields. The sprite chosen next
                // depends on playerIndex and sideIndex.
                loadSelectPlayer();
                
                FightCanvas.fighterIndex = playerIndex;
                // Side 0 loads the plain images with Image.createImage. Any other side goes
                // through Util.loadImage with that side's entries in suffixes and suffixKinds.
                if ( sideIndex != 0 ) {
                    
                    // Character 5 uses two sheets, r1 and r2, and the second becomes
                    // FightCanvas.leftSpecialSprite. The other characters use the single sheet
                    // named player followed by playerIndex + 1.
                    if ( playerIndex != 5 ) {

                        FightCanvas.leftSprite = Util.loadImage("/player" + (playerIndex + 1) + ".png", altNames[playerIndex], "/player" + (playerIndex + 1) + suffixes[sideIndex], suffixKinds[sideIndex]);
                        
                    } else {
                        
                        FightCanvas.leftSprite = Util.loadImage("/r1.png", altNames[playerIndex], "/r" + suffixes[sideIndex], suffixKinds[sideIndex]);
                        FightCanvas.leftSpecialSprite = Util.loadImage("/r2.png", altNames[playerIndex + 1], "/r" + suffixes[sideIndex], suffixKinds[sideIndex]);
                        
                    }
                        
                } else {
                    
                    try {
                        
                        if ( playerIndex != 5 ) {
                            
                            FightCanvas.leftSprite = Image.createImage("/player" + (playerIndex + 1) + ".png");
                            
                        } else {
                            
                            FightCanvas.leftSprite = Image.createImage("/r1.png");
                            FightCanvas.leftSpecialSprite = Image.createImage("/r2.png");
                            
                        }
                        
                    } catch ( IOException ex ) {
                        
                        ex.printStackTrace();
                        
                    }
                    
                }
                
                // jump to player screen
                setScreen(3);

            } else {
                
                // jump to name entry
                setScreen(2);
                
            }
                    
            // The game modes pager starts on page 0, the character choice that follows name entry.
            modeIndex = 0;
            optionIndex = 0;
            
            // release the logo
            logoImage = null;
            // The logo is not needed after the first screen, so it is dropped and gc is asked to
            // free its memory before the sprites are used.
            System.gc();
            
            // repaint until the MIDlet exits
            while ( !Midlet.exiting ) {
                
                // While the canvas is hidden, the loop only yields and asks for no repaint, but it
                // keeps spinning until the canvas is shown or the MIDlet is exiting.
                if ( hidden ) {
                    
                    // give up processor to other VM threads
                    Thread.yield();
                    continue;
                    
                }
                
                // The phone's repaint can throw when it merges into a paint it is just taking
                // off its queue; the next pass asks again, so the loop goes on.
                try {
                    
                    repaint();
                    
                } catch ( RuntimeException ex ) {
                    
                }
                // The loop asks for frames continuously. The name screen's 500 ms commit and the
                // waiting animation depend on it, because neither is driven by a key press.
                Thread.yield();
                
            }
            
        }
        
    }
    
    // ------------------------------------------------------------------------
    /**
     * Sends the current player data to the score server.
     */
    public void submitScore() {
        
        // The fields are joined with '&' in a fixed order that the server reads by position, so
        // the order must not change. The keypad only produces letters and spaces, and a URL holds
        // no space: each goes as %20.
        StringBuffer name = new StringBuffer();
        // For example, the name "BIG JO" is sent as BIG%20JO.
        for ( int i = 0; i < playerName.length(); i++ ) name.append(playerName.charAt(i) == ' ' ? "%20" : "" + playerName.charAt(i));
        // The twelve fields are id, name, character, side, level, points, then the six skills from
        // stamina to special. fetchRanking reads its rows in the same order, with an extra leading
        // rank in the own-ranking view.
        String requestData =
                "http://scores.example/wfc/?"
                        + sessionId + "&"
                        + name + "&"
                        + playerIndex + "&"
                        + sideIndex + "&"
                        + playerLevel + "&"
                        + playerPoints + "&"
                        + playerStamina + "&"
                        + playerPunch + "&"
                        + playerKick + "&"
                        + playerBlock + "&"
                        + playerDelay + "&"
                        + playerSpecial;

        // request returns 1 on connection trouble, 2 for "Fail", 3 for OK and 0 for any other
        // reply. Results 0 and 3 both count as success and move to state 1, where paint shows the
        // raw reply if it is not ok.
        switch ( request(requestData) ) {

            // connection error
            case 1:

                // On failure netState stays 0, so paint shows statusText as a full-screen message
                // until the left soft key clears it.
                statusText = Util.strings[59];
                break;

            // server answered "Fail"
            case 2:

                statusText = Util.strings[60];
                break;
                
            case 3:

                statusText = Util.strings[37];
                netState = 1;
                break;

            default:

                statusText = Util.strings[37];
                netState = 1;

        }

        // mark end of thread operation
        netBusy = false;

    }
    
    // ------------------------------------------------------------------------
    /**
     * Retrieves the top ten, or the ranking around <code>sessionId</code>
     * when it is not 0, and parses it into the ranking table columns.
     */
    public void fetchRanking(int sessionId) {
        
        // Inside this method sessionId is the parameter, not the static field. Besides choosing
        // the URL, it decides below whether each row starts with a rank.
        String requestData = "";

        if ( sessionId != 0 ) requestData = "http://scores.example/wfc/?topten&" + sessionId;
        else requestData = "http://scores.example/wfc/?topten";
        
        // Failures 1 and 2 only set statusText and leave netState unchanged. Any other result
        // switches to state 2 and stamps timeStamp, which starts the 5-second wait before a
        // challenge.
        switch ( request(requestData) ) {

            // connection error
            case 1:

                statusText = Util.strings[59];
                break;
                
            // server answered "Fail"
            case 2:

                statusText = Util.strings[60];
                break;
                
            case 3:

                statusText = Util.strings[37];

                // go to first entry of the list
                subCursor = 0;
                netState = 2;

                timeStamp = System.currentTimeMillis();
                break;
            
            default:
                
                statusText = Util.strings[37];

                // go to first entry of the list
                subCursor = 0;
                netState = 2;

                timeStamp = System.currentTimeMillis();

        }

        // entries are separated by '&'
        String s = rawResponse;
        
        // lastPos is where the next field starts, and index is the row being filled, at most 11
        // rows.
        int lastPos = 0,
            index = 0;
        
        // Fresh arrays are allocated on each call, so slots this reply does not fill read 0 or
        // null. paint uses that to find the end of the table.
        rankList = new int[11];
        idList = new int[11];
        levelList = new int[11];
        pointsList = new int[11];
        characterList = new int[11];
        sideList = new int[11];
        nameList = new String[11];
        staminaList = new int[11];
        punchList = new int[11];
        kickList = new int[11];
        blockList = new int[11];
        delayList = new int[11];
        specialList = new int[11];
        
        // A row is parsed while another '&' follows lastPos, and each field is the text up to the
        // next '&'. For example, a top-ten row beginning 123&ANN&2&1&4&7& gives id 123, name ANN,
        // character 2, side 1, level 4 and points 7.
        while ( index < rankList.length && s.indexOf("&", lastPos) > 0 ) {
            
            //rankList
            String str = s.substring(lastPos, s.indexOf("&", lastPos));
            // In the own-ranking view each row starts with an extra rank field before the id.
            if ( sessionId != 0 ) {
                try {
                    rankList[index] = Integer.parseInt(str.trim());
                } catch ( NumberFormatException ex ) {
                    ex.printStackTrace();
                }
                //idList
                lastPos = s.indexOf("&", lastPos) + 1;
                str = s.substring(lastPos, s.indexOf("&", lastPos));
            }
            try {
                // A field that is not a number leaves that slot at 0, and parsing continues with
                // the next field.
                idList[index] = Integer.parseInt(str.trim());
            } catch ( NumberFormatException ex ) {
                ex.printStackTrace();
            }
            //nameList
            lastPos = s.indexOf("&", lastPos) + 1;
            try {
                // The name is taken as raw text, without trimming or parsing.
                nameList[index] = s.substring(lastPos, s.indexOf("&", lastPos));
            } catch ( Exception ex ) {
                ex.printStackTrace();
            }
            //characterList
            lastPos = s.indexOf("&", lastPos) + 1;
            str = s.substring(lastPos, s.indexOf("&", lastPos));
            try {
                characterList[index] = Integer.parseInt(str.trim());
            } catch ( NumberFormatException ex ) {
                ex.printStackTrace();
            }
            //sideList
            lastPos = s.indexOf("&", lastPos) + 1;
            str = s.substring(lastPos, s.indexOf("&", lastPos));
            try {
                sideList[index] = Integer.parseInt(str.trim());
            } catch ( NumberFormatException ex ) {
                ex.printStackTrace();
            }
            //levelList
            lastPos = s.indexOf("&", lastPos) + 1;
            str = s.substring(lastPos, s.indexOf("&", lastPos));
            try {
                levelList[index] = Integer.parseInt(str.trim());
            } catch ( NumberFormatException ex ) {
                ex.printStackTrace();
            }
            //pointsList
            lastPos = s.indexOf("&", lastPos) + 1;
            str = s.substring(lastPos, s.indexOf("&", lastPos));
            try {
                pointsList[index] = Integer.parseInt(str.trim());
            } catch ( NumberFormatException ex ) {
                ex.printStackTrace();
            }
            //staminaList
            lastPos = s.indexOf("&", lastPos) + 1;
            str = s.substring(lastPos, s.indexOf("&", lastPos));
            try {
                staminaList[index] = Integer.parseInt(str.trim());
            } catch ( NumberFormatException ex ) {
                ex.printStackTrace();
            }
            //punchList
            lastPos = s.indexOf("&", lastPos) + 1;
            str = s.substring(lastPos, s.indexOf("&", lastPos));
            try {
                punchList[index] = Integer.parseInt(str.trim());
            } catch ( NumberFormatException ex ) {
                ex.printStackTrace();
            }
            //kickList
            lastPos = s.indexOf("&", lastPos) + 1;
            str = s.substring(lastPos, s.indexOf("&", lastPos));
            try {
                kickList[index] = Integer.parseInt(str.trim());
            } catch ( NumberFormatException ex ) {
                ex.printStackTrace();
            }
            //blockList
            lastPos = s.indexOf("&", lastPos) + 1;
            str = s.substring(lastPos, s.indexOf("&", lastPos));
            try {
                blockList[index] = Integer.parseInt(str.trim());
            } catch ( NumberFormatException ex ) {
                ex.printStackTrace();
            }
            //delayList
            lastPos = s.indexOf("&", lastPos) + 1;
            str = s.substring(lastPos, s.indexOf("&", lastPos));
            try {
                delayList[index] = Integer.parseInt(str.trim());
            } catch ( NumberFormatException ex ) {
                ex.printStackTrace();
            }
            //specialList
            lastPos = s.indexOf("&", lastPos) + 1;
            // The last field of a row ends at the next '&' or at the end of the reply. In the
            // second case lastPos moves to the end, so the while condition stops the loop.
            if ( s.indexOf("&", lastPos) != -1 ) {
                
                str = s.substring(lastPos, s.indexOf("&", lastPos));
                lastPos = s.indexOf("&", lastPos) + 1;
                
            } else {
                
                str = s.substring(lastPos, s.length());
                lastPos = s.length();
                
            }
            try {
                specialList[index] = Integer.parseInt(str.trim());
            } catch ( NumberFormatException ex ) {
                ex.printStackTrace();
            }

            // continue at a new entry
            index += 1;
            
        }
        
    }
    
    // ------------------------------------------------------------------------
    /**
     * Requests <code>aRequest</code> over HTTP and stores the reply. Returns
     * 1 when the connection fails or nothing is read, 2 when the server
     * answers "Fail", 3 when it answers "OK" and 0 otherwise.
     */
    public int request(String aRequest) {
        
        // result stays 0 unless the reply matches one of the two keywords checked at the end.
        int result = 0;
        
        responseBody = "";
        
        InputStream
                in = null;
        HttpConnection
                fc = null;
        
        String
                url,
                contentType = "txt/html";
        
        url = aRequest;
        
        try {
            
            // The third argument asks for no timeout exceptions. A failure here or in
            // openInputStream returns 1 and sets connectionStatus; after a failed openInputStream
            // the connection is closed first.
            fc = (HttpConnection) Connector.open(url, Connector.READ_WRITE, false);
            // All data travels in the URL, and no request body is written. Only the content type
            // header is set, to the fixed value above.
            fc.setRequestProperty("Content-Type", contentType);

        } catch ( IOException ex ) {

            // connection error
            connectionStatus = "Can't conn";
            return 1;
            
        }

        // retrieve server answer
        try {
            
            in = fc.openInputStream();
            
        } catch ( IOException ex ) {
            
            connectionStatus = "No answer";
            try {

                fc.close();

            } catch ( Exception e ) {
                
            }
            return 1;
            
        }
        
        // connectionStatus records the last stage reached; the early returns set it to their
        // failure text instead.
        connectionStatus = " ok ";
        
        // read data
        byte[] ch = new byte[1000];
        // At most 1000 bytes are read, one at a time, and a longer reply is cut off at 1000.
        int i = 0, read;
         
        // An exception while reading drops what was read, so after the close below the request
        // returns 1 as for an empty reply.
        if ( in != null ) try { 
            
            while ( i < ch.length && (read = in.read()) != -1 ) ch[i++] = (byte) read;

        } catch ( IOException ex ) {

            i = 0;
            
        }
        
        // close input stream and HTTP connection
        try {

            if ( in != null ) in.close();
            if ( fc != null ) fc.close();

        } catch ( Exception ex ) {
            
        }

        // An empty reply is reported the same as a connection failure, and rawResponse keeps its
        // previous value.
        if ( i == 0 ) return 1;

        // The bytes are turned into a String with the platform's default character encoding.
        responseBody = new String(ch, 0, i);
        // rawResponse keeps the reply as read even when responseBody is cleared for a keyword
        // below; paint and fetchRanking read it from there.
        rawResponse = responseBody;
        ch = null;
        in = null;
        fc = null;
        System.gc();

        // "Fail" must match exactly, without trimming, while OK below is compared after trimming.
        if ( responseBody.equals("Fail") ) {

            responseBody = "";
            result = 2;
            
        }

        // OK is accepted either as a trimmed exact match or, after upper-casing, as one other
        // fixed spelling. A match clears responseBody and returns 3.
        if ( responseBody.trim().equals("OK") || responseBody.trim().toUpperCase().equals("\u041e\u041a") ) {

            responseBody = "";
            result = 3;
                
        }
        
        return result;

    }
    
    // ------------------------------------------------------------------------
    /**
     * Saves the player data to the "SelectPlayer" record store.
     */
    private void saveSelectPlayer() {

        // Deleting and recreating the store keeps the player in record 1, the only record
        // loadSelectPlayer reads.
        try {

            // delete record store if it already exists
            if ( Util.recordExists("SelectPlayer") ) {
                
                try {
                
                    RecordStore.deleteRecordStore("SelectPlayer");
                    
                } catch ( RecordStoreException ex ) {
                    
                    ex.printStackTrace();
                    
                }
                
            }
            
            final RecordStore store = RecordStore.openRecordStore("SelectPlayer", true);
            // Record layout: writeUTF writes the name as a 2-byte length followed by its bytes,
            // then come eleven 4-byte ints. A name of 6 plain letters gives 8 + 44 = 52 bytes.
            final ByteArrayOutputStream bos = new ByteArrayOutputStream(1000);
            final DataOutputStream dos = new DataOutputStream(bos);

            dos.writeUTF(playerName.toString());
            dos.writeInt(sessionId);
            dos.writeInt(playerLevel);
            dos.writeInt(playerPoints);
            dos.writeInt(playerIndex);
            dos.writeInt(sideIndex);
            dos.writeInt(playerStamina);
            dos.writeInt(playerPunch);
            dos.writeInt(playerKick);
            dos.writeInt(playerBlock);
            dos.writeInt(playerDelay);
            dos.writeInt(playerSpecial);

            store.addRecord(bos.toByteArray(), 0, bos.size());
            store.closeRecordStore();
            
        } catch ( Exception ex ) {
            
            ex.printStackTrace();

        }

    }

    // ------------------------------------------------------------------------
    /**
     * Loads the player data from the "SelectPlayer" record store.
     */
    public static void loadSelectPlayer() {

        // The name buffer is emptied in place. If the store is missing or unreadable, the name
        // stays empty and the other fields keep their current values.
        playerName.setLength(0);
        
        if ( Util.recordExists("SelectPlayer") ) {
            
            try {
                
                final RecordStore store = RecordStore.openRecordStore("SelectPlayer", false);
                final ByteArrayInputStream bis = new ByteArrayInputStream(store.getRecord(1));
                final DataInputStream dis = new DataInputStream(bis);
                
                // The read order must match the write order in saveSelectPlayer exactly: UTF name,
                // id, the two scores, character, side, then the skills from playerStamina to
                // playerSpecial.
                playerName.append(dis.readUTF());
                sessionId = dis.readInt();
                playerLevel = dis.readInt();
                playerPoints = dis.readInt();
                playerIndex = dis.readInt();
                sideIndex = dis.readInt();
                playerStamina = dis.readInt();
                playerPunch = dis.readInt();
                playerKick = dis.readInt();
                playerBlock = dis.readInt();
                playerDelay = dis.readInt();
                playerSpecial = dis.readInt();

                store.closeRecordStore();
                
            } catch ( Exception ex ) {

                // A failure part way through leaves the fields read before it already updated.
                ex.printStackTrace();

            }
            
        }
        
    }
    
    // ------------------------------------------------------------------------
    /**
     * Loads the player images for the selected character and side, retrying
     * until the main image is loaded.
     */
    public static void loadPlayerImages() {
        
        // Garbage is collected before the first load attempt, so memory from earlier sheets can be
        // reused.
        System.gc();
        
        // The loop ends only once leftSprite is set, so callers clear leftSprite to force a
        // reload.
        while ( FightCanvas.leftSprite == null ) {
            
            // Non-zero sides load through Util.loadImage with that side's suffix and kind, using
            // FightCanvas.fighterIndex. Side 0 loads the plain PNG with Image.createImage, using
            // playerIndex.
            if ( sideIndex != 0 ) {
                
                if ( playerIndex != 5 ) {

                    // The special sheet is cleared for single-sheet characters, so one left from
                    // character 5 does not stay loaded.
                    FightCanvas.leftSpecialSprite = null;
                    System.gc();

                    FightCanvas.leftSprite = Util.loadImage("/player" + (FightCanvas.fighterIndex + 1) + ".png", altNames[FightCanvas.fighterIndex], "/player" + (FightCanvas.fighterIndex + 1) + suffixes[sideIndex], suffixKinds[sideIndex]);
                    
                } else {
                    
                    // Character 5 has a main sheet and a special sheet, which take their altNames
                    // entries at fighterIndex and fighterIndex + 1.
                    FightCanvas.leftSprite = Util.loadImage("/r1.png", altNames[FightCanvas.fighterIndex], "/player6" + suffixes[sideIndex], suffixKinds[sideIndex]);
                    FightCanvas.leftSpecialSprite = Util.loadImage("/r2.png", altNames[FightCanvas.fighterIndex + 1], "/player6" + suffixes[sideIndex], suffixKinds[sideIndex]);
                    
                }
                
            } else {
                
                try {

                    if ( playerIndex != 5 ) {
                        
                        FightCanvas.leftSpecialSprite = null;
                        System.gc();

                        FightCanvas.leftSprite = Image.createImage("/player" + (playerIndex + 1) + ".png");
                        
                    } else {

                        FightCanvas.leftSprite = Image.createImage("/r1.png");
                        FightCanvas.leftSpecialSprite = Image.createImage("/r2.png");
                        
                    }
                    
                } catch ( IOException ex ) {
                    
                }
                
            }
            
        }
        
    }
    
    // ------------------------------------------------------------------------
    /**
     * Paints cursor in the settings menu area.
     */
    private void drawCursor(Graphics aGraphics, int aY) {
        
        // The box spans y from aY - 3 to aY + 10 between x 10 and 118, with lines out to both
        // screen edges at aY + 4. For example, aY 43 gives a box from 40 to 53.
        aGraphics.setClip(0, 0, 128, 128);
        aGraphics.setColor(0xFFFFFF);
        
        // draw line to the left
        aGraphics.drawLine(0, aY + 4, 0 + 10, aY + 4);
        // draw line to the right
        aGraphics.drawLine(128 - 10, aY + 4, 128, aY + 4);
        
        // draw border around the selected label
        aGraphics.drawLine(0 + 10, aY - 3, 128 - 10, aY - 3);
        aGraphics.drawLine(0 + 10, aY + 10, 128 - 10, aY + 10);
        aGraphics.drawLine(0 + 10, aY - 3, 0 + 10, aY + 10);
        aGraphics.drawLine(128 - 10, aY - 3, 128 - 10, aY + 10);
        
    }
    
    // ------------------------------------------------------------------------
    /**
     * Raises <code>aValue</code> by <code>aStep</code> if it stays within
     * <code>aMax</code>, advances the player's counters and saves the player.
     */
    private int stepValue(int aValue, int aMax, int aStep) {
        
        // The value is raised only if the result stays at or below aMax. For example,
        // playerStamina 495 with step 10 and max 500 stays 495.
        if ( aValue + aStep <= aMax ) {
            
            aValue += aStep;
            changed = true;
            
        }
        
        // The player's counters advance on every call, even when the value was not raised.
        // playerPoints runs 0..9 and carries into playerLevel, so 9 becomes 0 with playerLevel + 1.
        if ( playerPoints < 9 ) {
            
            playerPoints++;
            
        } else {
            
            playerPoints = 0;
            playerLevel++;
            
        }
        
        saveSelectPlayer();
        
        // When the step would pass aMax, the unchanged value comes back, so the caller's
        // assignment leaves the skill as it was.
        return aValue;
        
    }
    
}

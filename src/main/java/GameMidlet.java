/*
 * Drives a MIDP game application: it reads application properties, persists a profile, options and
 * a demo counter through RecordStorage, and runs a numbered screen state machine on the shared
 * MainCanvas. initApp sets the instance and reads properties. The first onStart loads the text
 * table, builds the soft-key commands and calls initGame, which starts the game thread. After
 * loading, onLoadResult opens state 15, and buildMenu routes to name entry (11), picture choice
 * (12) or the main menu (1). commandAction turns each soft key and the current state into a next
 * state, and enterState builds that screen, its commands and returnState, the Back target.
 */
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.List;
import javax.microedition.midlet.MIDlet;

public final class GameMidlet extends MIDlet implements CommandListener, Runnable {
    /**
     * Set once by initGame; onStart treats null as the first start.
     */
    public static Display display;
    /**
     * Last screen passed to setScreen; onStart shows it again on resume when another screen is
     * current.
     */
    public static Displayable currentDisplayable;

    public static boolean multiplayerDisabled = false;
    public static boolean noHideNotify = false;
    /**
     * Replaced by a positive Game-Tick-Rate property in readConfig.
     */
    public static int gameTickRate = 100;
    /**
     * When true, initCommands swaps the two priority values given to every command pair.
     */
    public static boolean skPlacement;
    public static boolean demoMode;
    /**
     * Zero or less means unlimited: hasDemoActivationsLeft then returns true and
     * consumeDemoActivation leaves the counter alone.
     */
    public static int demoMaxActivations;
    /**
     * Loaded from the first byte of record 1 of the demo store, so it holds only -128..127.
     */
    public static int demoActivationsLeft;
    public static String demoUrl;
    public static String demoExpireText;
    public static String demoExpireTitle;
    public static String demoConfirmationText;
    public static String demoConfirmationTitle;
    public static String demoUpgradeText;
    public static String demoUpgradeMenuItem;
    public static String demoUpgradeTitle;
    public static String demoOnlineTitle;
    public static String demoOnlineText;

    /**
     * Screen number last built by enterState; it also indexes savedCursors.
     */
    public int currentState;
    /**
     * Back target. enterState stores the previous state when the number changes, and many cases
     * then overwrite it with a fixed screen.
     */
    public int returnState;

    private static GameMidlet instance;
    public static MainCanvas gameCanvas;
    public static String version;

    public Command startCommand;
    public Command selectCommand;
    public Command backCommand;
    public Command menuCommand;
    public Command skipCommand;
    public Command blankCommand;
    public Command upgradeCommand;
    public Command confirmCommand;
    public Command okCommand;

    /**
     * True until onLoadResult; while true, pause and resume act on GameLoop's loader instead of
     * the game thread.
     */
    public static boolean splashPending = true;
    /**
     * Cursor row per state number, saved on every command and restored when a screen is entered
     * with Back; state numbers must stay below 47.
     */
    public static byte[] savedCursors = new byte[47];
    /**
     * False on first-run name entry (Start, no Back); true when opened from the profile screen, so
     * Back returns to 10.
     */
    public static boolean nameEditing = false;
    /**
     * Remembers which demo menu item led to confirmation screen 40, so its Select continues with
     * resolveMainState when true or resolveStartState when false.
     */
    private boolean demoPurchase;
    public String errorMessage;
    public String errorDetail;
    public boolean continueAvailable;
    /**
     * Set when exit screen 31 is entered; the 5 s exit delay is measured from it.
     */
    public static long stateTimeMillis = 0L;
    /**
     * Title of quit screen 0 when it is opened from the in-game menu.
     */
    public String currentUserName;
    /**
     * Set by Back and cleared by any other command that enters a state; tells enterState to
     * restore the saved cursor instead of row 0.
     */
    public boolean backPressed;
    /**
     * Two on/off options, persisted first in record 2; index 0 is set by the answer on intro
     * screen 15.
     */
    public static boolean[] toggleOptions = { true, false };
    /**
     * Five persisted setup values: index 0 indexes TextTable.difficulties, 1 TextTable.modes, 2
     * TextTable.sizes and the cost tables, and 3 is a count kept in 1..7 by adjustSetting.
     */
    public static int[] settings = { 0, 2, 0, 7, 0 };
    /**
     * Upper bound for the amount picker, taken from CostTable.maxBuyIns when settings[0] is 0.
     */
    public static int maxCapacity = 2000;
    /**
     * Amount shown on screens 7, 8 and 9 and compared with the balance in stats[0].
     */
    public static int purchaseAmount = 2000;
    /**
     * addBalance adds to this instead of the current balance when settings[0] is 0.
     */
    public static int baseBalance;
    /**
     * Set by offline screen 29; while set, screen 8 swaps Back for Skip and caps the amount at the
     * balance.
     */
    public static boolean lowCreditWarned = false;
    /**
     * Starts at 1 so drawProgressBar does not divide by zero before setProgress runs.
     */
    public static int progressMax = 1;
    public static int progressValue;
    public static String playerName = "guest";
    /**
     * Picture ids for the ten choices; selectedIndex and stats[1] index this array, so both must
     * be in 0..9 wherever a picture is loaded.
     */
    public static final int[] thumbnailIds = { 45, 46, 47, 48, 49, 50, 51, 52, 53, 54 };
    /**
     * Footer picture shown while the player's hand panel is open.
     */
    public static final int[] avatarIds = { 74 };
    public static final int[] flagValues = { 0, 1 };
    /**
     * Cursor of picture screen 12; -1 means no choice yet.
     */
    public static int selectedIndex = -1;
    /**
     * Character produced by the last digit key, not a key code; handleDigitKey cycles onward from
     * it.
     */
    private int lastKeyCode;
    private long lastKeyTime;
    /**
     * Raw key code of the previous press; 0 means none, which makes the next key start a new
     * character.
     */
    private int lastKey;
    /**
     * Time the last character was appended rather than cycled.
     */
    private long lastCharTime;
    /**
     * Name typed on screen 11; null means nothing typed, shown as blank lines.
     */
    public static StringBuffer nameBuffer = null;
    public int selectedLevel;
    /**
     * Message for network screen 34; when it equals text 9 the screen shows the error code and
     * text, otherwise it is the body under fallbackError.
     */
    public static String lastError;
    public static String fallbackError;

    /**
     * Builds the nine soft-key commands from the text table, so TextTable.load and readConfig
     * (which sets skPlacement) must run first. All are SCREEN commands; only the two priority
     * values differ, e.g. with skPlacement false select gets 1 and back gets 2, and with it true
     * the two swap.
     */
    public final void initCommands() {
        int placeLeft, placeRight;
        if (skPlacement) {
            placeLeft = 2;
            placeRight = 1;
        } else {
            placeLeft = 1;
            placeRight = 2;
        }
        startCommand = new Command(TextTable.text(37), Command.SCREEN, placeRight);
        selectCommand = new Command(TextTable.text(25), Command.SCREEN, placeLeft);
        backCommand = new Command(TextTable.text(22), Command.SCREEN, placeRight);
        menuCommand = new Command(TextTable.text(6), Command.SCREEN, placeLeft);
        skipCommand = new Command(TextTable.text(23), Command.SCREEN, placeRight);
        blankCommand = new Command(" ", Command.SCREEN, placeLeft);
        upgradeCommand = new Command(TextTable.text(26), Command.SCREEN, placeLeft);
        confirmCommand = new Command(TextTable.text(27), Command.SCREEN, placeRight);
        okCommand = new Command(TextTable.text(24), Command.SCREEN, placeLeft);
    }

    /**
     * Each call, including the one after a pause, creates and starts a new ScreenManager for this
     * MIDlet.
     */
    public final void startApp() {
        new ScreenManager(this).start();
    }

    /**
     * A null display marks the first call: the text table is read from /lang.dat, commands and
     * game are built, and the method returns early. A failed text load is swallowed and start-up
     * continues.
     */
    public final void onStart() {
        if (display == null) {
            // Read while instance is set; about screen 5 shows it.
            version = readProperty("MIDlet-Version");
            try {
                DataInputStream din = new DataInputStream(getClass().getResourceAsStream("/lang.dat"));
                TextTable.load(din);
                din.close();
            } catch (Exception e) {
            }
            this.initCommands();
            this.initGame();
            return;
        }
        // Resume mirrors pauseApp: the loader is unpaused during the splash, otherwise the game
        // thread is resumed.
        if (splashPending) {
            GameLoop.setPaused(false);
        } else if (gameCanvas != null) {
            GameScreen.resumeThread();
        }
        // Brings back the screen shown before the pause when ScreenManager reports a different
        // current screen.
        if (currentDisplayable != null && ScreenManager.currentScreen() != currentDisplayable) {
            display.setCurrent(currentDisplayable);
        }
    }

    /**
     * Copies application properties into static fields; instance must be set, since readProperty
     * reads through it. Numeric values use Integer.parseInt, so a non-numeric tick rate,
     * JAD_SK_PLACEMENT or activation count throws NumberFormatException out of this method.
     */
    public static final void readConfig() {
        String prop;
        int tickVal;
        // Zero or negative tick rates are ignored and the default 100 stays.
        if ((prop = readProperty("Game-Tick-Rate")) != null && (tickVal = Integer.parseInt(prop)) > 0) {
            gameTickRate = tickVal;
        }
        int skVal;
        // Only the value 1 sets skPlacement; any other number leaves it false.
        if ((prop = readProperty("JAD_SK_PLACEMENT")) != null && (skVal = Integer.parseInt(prop)) == 1) {
            skPlacement = true;
        }
        if ((prop = readProperty("Glu-Sound-Type")) != null) {
            TextTable.setSoundType(prop);
        }
        // Only the exact value "true" turns demo mode on; the demo strings below are read only
        // then and stay null otherwise.
        if ((prop = readProperty("Glu-Demo")) != null && prop.equals("true")) {
            demoMode = true;
        }
        if (demoMode) {
            if ((prop = readProperty("Glu-Demo-Max-Activation-Count")) != null) {
                demoMaxActivations = Integer.parseInt(prop);
            }
            demoUrl = readProperty("Glu-Demo-URL");
            demoExpireTitle = readProperty("Glu-Demo-Expire-Title");
            demoExpireText = readProperty("Glu-Demo-Expire-Text");
            demoConfirmationTitle = readProperty("Glu-Demo-Confirmation-Title");
            demoConfirmationText = readProperty("Glu-Demo-Confirmation-Text");
            demoUpgradeMenuItem = readProperty("Glu-Demo-Upgrade-Menu-Item");
            demoUpgradeTitle = readProperty("Glu-Demo-Upgrade-Title");
            demoUpgradeText = readProperty("Glu-Demo-Upgrade-Text");
            demoOnlineTitle = readProperty("Glu-Demo-Online-Title");
            demoOnlineText = readProperty("Glu-Demo-Online-Text");
        }
        prop = readProperty("NO_HIDE_NOTIFY");
        noHideNotify = prop == null ? false : prop.equals("true");
        prop = readProperty("DISABLE_MULTIPLAYER");
        multiplayerDisabled = prop == null ? false : prop.equals("true");
        // Server properties are skipped entirely when multiplayer is disabled. A missing
        // SWP_SERVER counts as live; any value other than "live" sets liveServer false.
        if (!multiplayerDisabled) {
            prop = readProperty("SWP_SERVER");
            RuleChecker.liveServer = prop == null ? true : prop.equals("live");
            if ((prop = readProperty("TABLE-SERVER-URL")) != null) {
                // Slot 1 receives TABLE-SERVER-URL and slot 2 GAME-SERVER-URL.
                RuleChecker.setServerUrl(prop, 1);
            }
            if ((prop = readProperty("GAME-SERVER-URL")) != null) {
                RuleChecker.setServerUrl(prop, 2);
            }
        }
    }

    /**
     * Returns the trimmed property, or null when it is absent; instance must be set first, which
     * initApp does, or the call throws NullPointerException.
     */
    public static final String readProperty(String key) {
        String val;
        if ((val = instance.getAppProperty(key)) != null) {
            return val.trim();
        }
        return null;
    }

    /**
     * With max <= 0 returns true without reading storage. Otherwise the count comes from the first
     * byte of record 1 of the demo store, or starts at the maximum when that record has no bytes;
     * e.g. max 3 and no record gives 3 and true, a stored 0 gives false. The loaded count is what
     * consumeDemoActivation decrements.
     */
    public static final boolean hasDemoActivationsLeft() {
        if (demoMaxActivations <= 0) return true;
        if (RecordStorage.recordSize("wsopm", 1) > 0) {
            byte[] data = RecordStorage.readRecord("wsopm", 1);
            demoActivationsLeft = data[0];
        } else {
            demoActivationsLeft = demoMaxActivations;
        }
        return demoActivationsLeft > 0;
    }

    /**
     * Decrements the count loaded by hasDemoActivationsLeft and stores it as one byte, so that
     * method must have run first; initGame calls it in demo mode, and case 16 calls this once per
     * new game.
     */
    public static final void consumeDemoActivation() {
        if (demoMaxActivations <= 0) return;
        demoActivationsLeft--;
        RecordStorage.writeRecord("wsopm", 1, new byte[] { (byte) demoActivationsLeft });
    }

    /**
     * Order matters: display must exist before setScreen, the canvas before GameLoop.init, and the
     * record marker is checked before loadGame reads record 3, so a store with a bad marker is
     * rebuilt first. The game thread starts last and runs GameLoop.runGame through run().
     */
    public final void initGame() {
        display = Display.getDisplay(this);
        gameCanvas = new MainCanvas(this);
        GameLoop.init(this);
        Battle.init();
        Battle.setDuration(3250);
        // The splash state is set before the canvas is shown.
        GameScreen.gameState = GameScreen.APP_SPLASH;
        setScreen(gameCanvas);
        verifyRecordMarker();
        loadGame();
        if (demoMode) hasDemoActivationsLeft();
        if (!multiplayerDisabled) GameData.client = new RuleChecker();
        new Thread(instance).start();
    }

    /**
     * A null screen is ignored; the one shown is kept in currentDisplayable for onStart's resume.
     */
    public final void setScreen(Displayable d) {
        if (d != null) {
            display.setCurrent(d);
            currentDisplayable = d;
        }
    }

    /**
     * Pending values are cleared on every pause. A running game (APP_GAME_LOOP) stops and opens the
     * game menu. On a menu screen the thread stops, and if screen 34 was showing with multiplayer
     * enabled, the rules reset and that screen is redrawn with error 30005.
     */
    public final void pauseApp() {
        // While the splash runs, only the loader is paused; the game-thread checks below apply
        // once a canvas exists.
        if (splashPending) {
            GameLoop.setPaused(true);
        }
        GameData.pendingA = GameData.pendingB = GameData.pendingC = 0;
        if (gameCanvas != null && !GameScreen.threadStopped) {
            if (GameScreen.gameState == GameScreen.APP_GAME_LOOP) {
                GameScreen.stopThread();
                // State 17 sets returnState to 16, so Back from that menu re-enters the game.
                enterState(17);
            } else if (GameScreen.gameState == GameScreen.APP_TITLE) {
                GameScreen.stopThread();
                if (!multiplayerDisabled && currentState == 34) {
                    GameData.client.reset();
                    RuleChecker.errorCode = 30005;
                    lastError = TextTable.text(9);
                    enterState(34);
                }
            }
        }
    }

    /**
     * Ends the game only when a canvas exists, then notifies the platform through the shared
     * instance; the flag argument is not read. Screens 20 and 31 and openUrl reach it from
     * commandAction.
     */
    public final void destroyApp(boolean cond) {
        if (gameCanvas != null) {
            GameScreen.endGame();
        }
        instance.notifyDestroyed();
    }

    /**
     * Checks in priority order: an empty balance, then settings[0] == 0 starting play at once,
     * then an amount above the balance, then the online path.
     */
    private int resolveMainState() {
        int s;
        // Example: balance 1500, settings[0] 1, purchaseAmount 2000: the balance is positive and
        // settings[0] is not 0, but 2000 > 1500, so 13.
        if (GameData.stats[0] <= 0) s = 26;
        else if (settings[0] == 0) s = 16;
        else if (purchaseAmount > GameData.stats[0]) s = 13;
        else if (GameData.online) {
            s = 34;
            // Request 117 goes out here, before the caller enters 34.
            GameData.sendRequest(117);
        } else s = 9;
        return s;
    }

    /**
     * Entry for the setup path: an empty balance goes to 27, which refills it to 2000 on entry and
     * then leads to setup screen 7; otherwise 7 directly. continueAvailable is cleared first.
     */
    private int resolveStartState() {
        continueAvailable = false;
        int s;
        if (GameData.stats[0] <= 0) s = 27;
        else s = 7;
        return s;
    }

    /**
     * Maps a main-menu label to a state by comparing it with text table entries, so labels must be
     * distinct; returns -1 when nothing matches. nextMenu is set to 6 on every call.
     */
    private int mapCommandToState(String cmd) {
        int nextState = -1;
        GameData.nextMenu = 6;
        if (cmd.equals(TextTable.text(28))) {
            if (demoMode) {
                demoPurchase = true;
                // In demo mode both play items go through confirmation 40 while activations
                // remain, else expiry screen 39; demoPurchase records which item it was.
                nextState = demoActivationsLeft > 0 ? 40 : 39;
            } else nextState = resolveMainState();
        } else if (!multiplayerDisabled && cmd.equals(TextTable.text(30)) || cmd.equals(TextTable.text(31))) {
            if (demoMode) {
                demoPurchase = false;
                nextState = demoActivationsLeft > 0 ? 40 : 39;
            } else nextState = resolveStartState();
        } else if (cmd.equals(TextTable.text(33))) {
            nextState = 18;
        } else if (cmd.equals(TextTable.text(59))) {
            nextState = 10;
        } else if (cmd.equals(TextTable.text(34))) {
            continueAvailable = false;
            nextState = 2;
        } else if (cmd.equals(TextTable.text(36))) {
            nextState = 5;
        } else if (cmd.equals(TextTable.text(35))) {
            nextState = 3;
        } else if (cmd.equals(TextTable.text(37))) {
            nextState = 0;
        } else if (!multiplayerDisabled && cmd.equals(TextTable.text(29))) {
            if (demoMode) nextState = 38;
            else {
                continueAvailable = false;
                GameData.online = true;
                // Online play starts with settings[3] at 7, the top of the 1..7 range
                // adjustSetting keeps.
                settings[3] = 7;
                if (GameData.stats[0] <= 0) nextState = 27;
                else nextState = 7;
            }
        } else if (demoMode && cmd.equals(demoUpgradeMenuItem)) {
            nextState = 41;
        }
        return nextState;
    }

    public final void showError(int state, String msg) {
        errorMessage = msg;
        enterState(state);
    }

    public final void showErrorDetail(int state, String msg, String detail) {
        errorMessage = msg;
        errorDetail = detail;
        enterState(state);
    }

    /**
     * Builds screen s from its case, then sets the soft keys, and records s as currentState last,
     * so the cases compare against the state being left. Each case fills title, body, menu items,
     * thumbnail and which commands show; a number with no case gets only Back and the blank
     * command. Callers re-enter the current state to redraw after a value changes, and then
     * returnState and the cursor are kept.
     */
    public final void enterState(int s) {
        String[] menuItems = null;
        String bodyText = null;
        String title = null;
        boolean wrapText = true;
        Image thumbnail = null;
        MainCanvas c = gameCanvas;
        // Marks a menu or message screen. pauseApp tests APP_GAME_LOOP for a running game and
        // APP_TITLE for these screens, and case 16 below switches the value to APP_GAME_LOOP.
        GameScreen.gameState = GameScreen.APP_TITLE;
        // Autosave stays off on every screen except the game (16) and the main menu (1), which
        // turns it back on.
        if (s != 16 && s != 1) {
            GameData.setAutoSaveEnabled(false);
        }
        boolean showSkip = false;
        boolean showStart = false;
        boolean showMenu = false;
        boolean showSelect = false;
        boolean showBack = true;
        boolean showOk = false;
        boolean showUpgrade = false;
        // Re-entering the same state to redraw leaves the Back target untouched.
        if (s != currentState) returnState = currentState;
        switch (s) {
            case 0: {
                // From the in-game menu this is a yes/no prompt titled with currentUserName; Ok
                // and Upgrade carry the answer to commandAction.
                if (returnState == 17) {
                    title = currentUserName + "?";
                    bodyText = TextTable.text(98);
                    showBack = false;
                    showOk = true;
                    showUpgrade = true;
                    wrapText = false;
                } else {
                    title = TextTable.text(37) + " ?";
                    // From elsewhere it lists titleMenu, where row 0 acts as Back and the other
                    // rows exit through 31.
                    menuItems = TextTable.titleMenu;
                    showSelect = true;
                }
                break;
            }
            case 1: {
                GameData.setAutoSaveEnabled(true);
                menuItems = TextTable.mainMenu;
                showStart = true;
                showSelect = true;
                showBack = false;
                if (!multiplayerDisabled) {
                    // Reaching the main menu clears the online flag.
                    GameData.online = false;
                }
                break;
            }
            case 4: {
                // Title is the row chosen on help list 3; only the five listed labels get a body,
                // and any other label leaves body null, so no box is drawn.
                title = GameScreen.getSelectedItem();
                if (title.equals(TextTable.text(79))) {
                    bodyText = TextTable.defaultBody;
                } else if (title.equals(TextTable.text(85))) {
                    bodyText = TextTable.text(86);
                } else if (title.equals(TextTable.text(87))) {
                    bodyText = TextTable.text(88);
                } else if (title.equals(TextTable.text(89))) {
                    bodyText = TextTable.text(90);
                } else if (title.equals(TextTable.text(91))) {
                    bodyText = TextTable.text(92);
                }
                break;
            }
            case 12: {
                showSelect = true;
                // stats[1] == -1 means no picture chosen yet: first-run mode with Start and no
                // Back, and the cursor starts at row 0.
                if (GameData.stats[1] == -1) {
                    showStart = true;
                    showBack = false;
                }
                title = TextTable.text(63);
                if (GameData.stats[1] == -1 && selectedIndex == -1) {
                    selectedIndex = 0;
                }
                // selectedIndex indexes both tables, so it must be 0..9 here; screen 10 sets it
                // from stats[1] and adjustSetting wraps it.
                bodyText = TextTable.levelNames[selectedIndex];
                thumbnail = GameLoop.loadImage(thumbnailIds[selectedIndex]);
                wrapText = false;
                break;
            }
            case 16: {
                // savedSlot -1 means no game in progress: load the chosen picture, spend a demo
                // activation and start a new game; otherwise resume the paused thread.
                if (GameData.savedSlot == -1) {
                    GameScreen.playerImage = GameLoop.loadImage(thumbnailIds[GameData.stats[1]]);
                    if (demoMode) consumeDemoActivation();
                    GameData.newGame();
                } else {
                    GameScreen.resumeThread();
                }
                // Replaces the APP_TITLE set above, so pauseApp treats this screen as a running
                // game.
                GameScreen.gameState = GameScreen.APP_GAME_LOOP;
                showMenu = true;
                showBack = false;
                break;
            }
            case 2: {
                title = TextTable.text(34);
                // Each row shows the on or off label of its toggle; Select flips it in
                // commandAction.
                menuItems = new String[2];
                for (int i = 0; i < 2; i++) {
                    menuItems[i] = toggleOptions[i] ? TextTable.optionLabelsOn[i] : TextTable.optionLabelsOff[i];
                }
                showSelect = true;
                showBack = true;
                break;
            }
            case 3: {
                menuItems = TextTable.playMenu;
                showSelect = true;
                // Back goes to the main menu when no game is in progress, otherwise to the in-game
                // menu 17.
                returnState = GameData.savedSlot == -1 ? 1 : 17;
                title = TextTable.text(35);
                break;
            }
            case 5: {
                title = TextTable.text(36);
                // Format 5 receives the MIDlet-Version read in onStart plus four fixed values.
                bodyText = TextTable.format(5, new String[] { String.valueOf(version), String.valueOf(181), "$Name:  $", "20060605", "1230" });
                break;
            }
            case 7: {
                returnState = 1;
                showSelect = true;
                title = TextTable.text(38);
                // Online the menu has three rows and menuItems[3] is never filled.
                int menuLen = GameData.online ? 3 : 4;
                menuItems = new String[menuLen];
                menuItems[0] = TextTable.difficulties[settings[0]];
                menuItems[1] = TextTable.modes[settings[1]];
                // settings[0] == 1 takes a fixed amount from CostTable.buyIns, or noLimitBuyIns
                // when settings[1] is 2. Otherwise the amount is capped by maxBuyIns and the
                // balance, e.g. a cap of 1000 and a balance of 600 give 600.
                if (settings[0] == 1) {
                    if (settings[1] == 2) purchaseAmount = CostTable.noLimitBuyIns[settings[2]];
                    else purchaseAmount = CostTable.buyIns[settings[2]];
                    menuItems[2] = TextTable.text(53) + purchaseAmount;
                    bodyText = "\n" + TextTable.text(52) + purchaseAmount;
                } else {
                    menuItems[2] = TextTable.sizes[settings[2]];
                    maxCapacity = CostTable.maxBuyIns[settings[2]];
                    purchaseAmount = Math.min(maxCapacity, GameData.stats[0]);
                    bodyText = "\n" + TextTable.text(49) + maxCapacity;
                    bodyText += "\n" + TextTable.text(50) + CostTable.bigBlinds[settings[2]];
                }
                if (!GameData.online) {
                    menuItems[3] = TextTable.text(41) + settings[3];
                }
                // Both branches above set bodyText, so this append never starts from null.
                bodyText += "\n" + TextTable.text(54) + GameData.stats[0];
                if (settings[0] == 1) {
                    // Prize 1 is listed only for the fixed-amount choice.
                    bodyText += "\n" + TextTable.text(108) + TextTable.text(56) + TextTable.text(190) + Session.getPrize(1);
                }
                break;
            }
            case 8: {
                returnState = 7;
                // After offline warning 29 the picker offers Skip instead of Back and lowers the
                // amount to the balance, e.g. 2000 with 1200 left becomes 1200.
                if (lowCreditWarned) {
                    showBack = false;
                    showSkip = true;
                    purchaseAmount = Math.min(purchaseAmount, GameData.stats[0]);
                }
                showSelect = true;
                menuItems = new String[1];
                menuItems[0] = TextTable.text(53) + purchaseAmount;
                bodyText = TextTable.text(51);
                break;
            }
            case 9: {
                showSelect = true;
                bodyText = TextTable.text(55);
                bodyText += "\n\n" + TextTable.modes[settings[1]];
                bodyText += "\n" + TextTable.text(41) + settings[3];
                // Recomputed from the same tables as screen 7, so the summary shows the current
                // table entry.
                if (settings[1] == 2) purchaseAmount = CostTable.noLimitBuyIns[settings[2]];
                else purchaseAmount = CostTable.buyIns[settings[2]];
                bodyText += "\n" + TextTable.text(108) + TextTable.text(56) + TextTable.text(190) + Session.getPrize(1);
                // Prizes 2 and 3 are listed only when positive.
                if (Session.getPrize(2) > 0) {
                    bodyText += "\n" + TextTable.text(109) + TextTable.text(56) + TextTable.text(190) + Session.getPrize(2);
                }
                if (Session.getPrize(3) > 0) {
                    bodyText += "\n" + TextTable.text(110) + TextTable.text(56) + TextTable.text(190) + Session.getPrize(3);
                }
                bodyText += "\n\n" + TextTable.text(57) + purchaseAmount;
                bodyText += "\n\n" + TextTable.text(54) + GameData.stats[0];
                returnState = 7;
                break;
            }
            case 10: {
                returnState = 1;
                showSelect = true;
                title = TextTable.text(59);
                menuItems = new String[2];
                menuItems[0] = TextTable.text(60);
                menuItems[1] = TextTable.text(61);
                bodyText = playerName;
                // Clearing nameBuffer and lastKey makes the next name entry start empty with a
                // fresh character.
                nameBuffer = null;
                lastKey = 0;
                // stats[1] must be 0..9 here, since it indexes thumbnailIds.
                selectedIndex = GameData.stats[1];
                thumbnail = GameLoop.loadImage(thumbnailIds[GameData.stats[1]]);
                break;
            }
            case 11: {
                showSelect = true;
                if (nameEditing) returnState = 10;
                else {
                    showBack = false;
                    showStart = true;
                }
                title = TextTable.text(59);
                bodyText = "\n" + TextTable.text(62);
                // Three blank lines keep the layout when nothing has been typed.
                bodyText += (nameBuffer == null ? "\n\n\n" : "\n\n" + nameBuffer);
                wrapText = false;
                break;
            }
            case 13: {
                bodyText = TextTable.text(58);
                break;
            }
            case 15: {
                bodyText = TextTable.text(78);
                showBack = false;
                // Ok and Upgrade answer this intro prompt; commandAction stores the answer in
                // toggleOptions[0].
                showOk = true;
                showUpgrade = true;
                break;
            }
            case 17: {
                if (GameData.online) {
                    // Opening the in-game menu during online play resets the client.
                    GameData.client.reset();
                }
                menuItems = TextTable.gameOverMenu;
                title = TextTable.text(6);
                // Back from this menu re-enters the game.
                returnState = 16;
                showSelect = true;
                break;
            }
            case 18: {
                title = TextTable.text(33);
                bodyText = TextTable.text(64) + "\n" + playerName + "\n\n";
                bodyText += TextTable.text(65) + "\n" + TextTable.text(190) + GameData.stats[0] + "\n\n";
                bodyText += TextTable.text(66);
                // bestHand[0] == -1 means no recorded hand, shown as blank lines.
                bodyText += (GameData.bestHand[0] != -1 ? "\n" + ItemFormatter.formatItems(GameData.bestHand) + "\n\n" : "\n\n\n");
                bodyText += TextTable.text(67) + "\n" + GameData.stats[2] + "\n\n";
                bodyText += TextTable.text(68) + "\n" + GameData.stats[3] + "\n\n";
                bodyText += TextTable.text(69) + "\n" + GameData.stats[4] + "\n\n";
                bodyText += TextTable.text(70) + "\n" + TextTable.text(190) + GameData.stats[5] + "\n\n";
                bodyText += TextTable.text(71) + "\n" + TextTable.text(190) + GameData.stats[6] + "\n\n";
                bodyText += TextTable.text(72) + "\n" + GameData.stats[7] + "%\n\n";
                bodyText += TextTable.text(73) + "\n" + GameData.stats[8] + "%\n\n";
                wrapText = false;
                showBack = true;
                break;
            }
            case 19: {
                returnState = 1;
                bodyText = errorMessage;
                break;
            }
            case 20: {
                bodyText = errorMessage;
                showBack = false;
                showStart = true;
                break;
            }
            case 21: {
                bodyText = errorMessage;
                title = errorDetail;
                showSelect = true;
                showBack = false;
                // A body beginning with two line breaks and the warning prefix also loses Select,
                // and with Back off the screen gets none of these commands.
                if (bodyText.startsWith("\n\n" + TextTable.warningPrefix)) {
                    showSelect = false;
                }
                break;
            }
            case 25:
            case 26:
            case 27: {
                showBack = false;
                showSelect = true;
                // The balance is refilled to 2000 and saved on entry; the Select that follows
                // sends 25 to the main menu, 26 back into the play checks and 27 to setup screen
                // 7.
                GameData.stats[0] = 2000;
                saveGame();
                title = TextTable.text(99);
                bodyText = TextTable.text(100);
                break;
            }
            case 28: {
                showBack = false;
                showSelect = true;
                title = TextTable.text(101);
                String rewardDesc;
                // Types 1 to 3 use texts 108 to 110; any other type is shown as its number
                // followed by text 111, with no value line.
                if (GameData.rewardType == 1) rewardDesc = TextTable.text(108);
                else if (GameData.rewardType == 2) rewardDesc = TextTable.text(109);
                else if (GameData.rewardType == 3) rewardDesc = TextTable.text(110);
                else rewardDesc = GameData.rewardType + TextTable.text(111);
                bodyText = TextTable.text(102) + rewardDesc + "\n";
                if (GameData.rewardType <= 3) {
                    bodyText += TextTable.text(103) + GameData.rewardValue;
                }
                // Type 1 with settings[2] at 2 saves the profile; with settings[3] also at 7 it
                // first increments stats[2] and shows picture 68.
                if (GameData.rewardType == 1 && settings[2] == 2) {
                    if (settings[3] == 7) {
                        bodyText += "\n" + TextTable.text(104);
                        thumbnail = GameLoop.loadImage(68);
                        GameData.stats[2]++;
                    }
                    saveGame();
                }
                wrapText = false;
                break;
            }
            case 29: {
                if (GameData.online) {
                    showBack = false;
                    showSelect = true;
                    title = TextTable.text(105);
                    bodyText = TextTable.text(107);
                } else {
                    // Offline, this warning sets lowCreditWarned; Upgrade then leads to picker 8
                    // and Ok back to the main menu.
                    showBack = false;
                    showUpgrade = true;
                    showOk = true;
                    title = TextTable.text(105);
                    bodyText = TextTable.text(106);
                    lowCreditWarned = true;
                }
                break;
            }
            case 30: {
                bodyText = TextTable.text(191);
                showBack = false;
                showSelect = true;
                break;
            }
            case 31: {
                showSelect = true;
                showBack = false;
                if (RecordStorage.getFlag(2) == 0) {
                    bodyText = TextTable.text(192);
                    thumbnail = GameLoop.loadImage(72);
                } else {
                    bodyText = TextTable.text(193);
                    thumbnail = GameLoop.loadImage(73);
                }
                wrapText = false;
                stateTimeMillis = System.currentTimeMillis();
                // The game thread's menu frames end the MIDlet 5 s later.
                GameScreen.startThread();
                break;
            }
            case 33: {
                if (!multiplayerDisabled) {
                    showBack = true;
                    showSelect = true;
                    title = TextTable.text(124);
                    menuItems = GameData.menuItems;
                }
                break;
            }
            case 34: {
                if (!multiplayerDisabled) {
                    showBack = false;
                    showSelect = false;
                    // lastError must not be null here. pauseApp sets it to text 9 with error code
                    // 30005 before entering this state, which then shows the code and any
                    // RuleChecker error text.
                    if (lastError.equals(TextTable.text(9))) {
                        showBack = true;
                        if (returnState == 11) showSelect = true;
                        bodyText = TextTable.text(9);
                        if (RuleChecker.errorCode != 0) {
                            bodyText += "\n\n[error code: " + RuleChecker.errorCode + "]";
                        }
                        if (RuleChecker.errorText != null) {
                            bodyText += "\n\n" + RuleChecker.errorText;
                        }
                        title = TextTable.text(10);
                    } else {
                        // Any other message appears under fallbackError with Skip, which
                        // commandAction sends back to returnState or, after 8 or 9, into the
                        // online entry again.
                        title = fallbackError;
                        showSkip = true;
                        bodyText = lastError;
                    }
                    wrapText = false;
                }
                break;
            }
            case 35: {
                if (!multiplayerDisabled) {
                    bodyText = TextTable.text(9);
                    if (RuleChecker.errorCode != 0) {
                        bodyText += "\n\n[error code: " + RuleChecker.errorCode + "]";
                    }
                    if (RuleChecker.errorText != null) {
                        bodyText += "\n\n" + RuleChecker.errorText;
                    }
                    title = TextTable.text(10);
                    wrapText = false;
                    showBack = false;
                    showSelect = true;
                }
                break;
            }
            case 36: {
                if (!multiplayerDisabled) {
                    bodyText = TextTable.text(13);
                    title = TextTable.text(11);
                    wrapText = false;
                    showBack = false;
                    showSelect = true;
                }
                break;
            }
            case 37: {
                if (!multiplayerDisabled) {
                    bodyText = TextTable.text(13);
                    title = TextTable.text(12);
                    wrapText = false;
                    showBack = false;
                    showSelect = true;
                }
                break;
            }
            case 38: {
                if (demoMode) {
                    showSelect = true;
                    showBack = true;
                    returnState = 1;
                    title = demoOnlineTitle;
                    bodyText = demoOnlineText;
                }
                break;
            }
            case 39: {
                if (demoMode) {
                    showSelect = true;
                    showBack = true;
                    returnState = 1;
                    title = demoExpireTitle;
                    bodyText = demoExpireText;
                }
                break;
            }
            case 40: {
                if (demoMode) {
                    showSelect = true;
                    showBack = true;
                    returnState = 1;
                    title = demoConfirmationTitle;
                    // %U becomes the remaining activation count, e.g. 3 when three remain.
                    bodyText = TextTable.replaceToken(demoConfirmationText, "%U", String.valueOf(demoActivationsLeft));
                }
                break;
            }
            case 41: {
                if (demoMode) {
                    showSelect = true;
                    showBack = true;
                    returnState = 1;
                    title = demoUpgradeTitle;
                    bodyText = demoUpgradeText;
                }
                break;
            }
        }
        // A screen with neither menu items nor body draws no box; state 16 takes this path.
        if (menuItems != null || bodyText != null) {
            GameScreen.setWrapText(wrapText);
            if (menuItems != null) {
                GameScreen.showMenuBox(title, menuItems, bodyText, false, thumbnail, s);
            } else {
                GameScreen.showMessageBox(title, bodyText, thumbnail, s);
            }
            // The cursor is reset or restored only on a new state, or every time on 21, so redraws
            // from adjustSetting and handleDigitKey keep it. After Back it returns to the row
            // saved for s.
            if (s != currentState || s == 21) {
                if (backPressed) {
                    GameScreen.setSelectedIndex(savedCursors[s]);
                } else {
                    GameScreen.setSelectedIndex((byte) 0);
                }
                GameScreen.layoutMenu(true);
            }
        }
        // All nine commands are removed first so only those chosen for s remain on the canvas.
        c.removeCommand(menuCommand);
        c.removeCommand(selectCommand);
        c.removeCommand(backCommand);
        c.removeCommand(startCommand);
        c.removeCommand(blankCommand);
        c.removeCommand(confirmCommand);
        c.removeCommand(skipCommand);
        c.removeCommand(okCommand);
        c.removeCommand(upgradeCommand);
        if (showMenu) c.addCommand(menuCommand);
        if (showSelect) {
            // Options screen 2 uses the Ok label for selection.
            if (s == 2) c.addCommand(okCommand);
            else c.addCommand(selectCommand);
        }
        if (showBack) c.addCommand(backCommand);
        if (showStart) c.addCommand(startCommand);
        // When Back is the only one of these four, the blank command takes the other priority
        // slot.
        if (showBack && !showStart && !showSelect && !showMenu) c.addCommand(blankCommand);
        if (showUpgrade) c.addCommand(upgradeCommand);
        if (showOk) c.addCommand(confirmCommand);
        if (showSkip) c.addCommand(skipCommand);
        // State 16 starts the game thread (31 does so above); other states just repaint.
        if (s == 16) GameScreen.startThread();
        else c.repaint();
        // Set last: the cases and the cursor test above compare s with the state being left.
        currentState = s;
    }

    /**
     * Turns a soft-key press into the next screen. Selection commands are resolved by the current
     * state; Back, Menu, Start and Skip are handled afterwards, and a selection case can act as
     * Back by replacing cmd. skipEnter stops enterState when another path such as exit, a URL, the
     * intro or a network request takes over. Any exception ends the method silently.
     */
    public final void commandAction(Command cmd, Displayable d) {
        try {
            boolean isNav = false;
            boolean skipEnter = false;
            int nextState = currentState;
            GameScreen.setSubMenuOpen(false);
            GameScreen.subMenuOffset = 0;
            int selIdx = GameScreen.getSelectedIndex();
            // Saved before anything changes, so returning to this state with Back restores the
            // row; currentState must be below 47.
            savedCursors[currentState] = (byte) selIdx;
            String selItem = GameScreen.getSelectedItem();
            // Selection-type commands are resolved per state; states 8 and 9 fall through to the start of a game
            handled: {
                if (cmd == selectCommand || cmd == okCommand || cmd == List.SELECT_COMMAND || cmd == upgradeCommand || cmd == confirmCommand) {
                    isNav = true;
                    switch (currentState) {
                        case 0: {
                            if (returnState == 17) {
                                // Upgrade on the quit prompt ends the game; with settings[0] at 1
                                // the last session reward is added to the balance and shown on 28,
                                // and an empty balance afterwards goes to refill screen 25. Ok is
                                // turned into Back, which returns to the in-game menu.
                                if (cmd == upgradeCommand) {
                                    GameScreen.endGame();
                                    if (settings[0] == 1) {
                                        GameData.rewardType = Session.lastRewardType;
                                        GameData.rewardValue = Session.lastRewardValue;
                                        addBalance(GameData.rewardValue);
                                        nextState = 28;
                                    } else nextState = 1;
                                    if (GameData.stats[0] <= 0) nextState = 25;
                                    break handled;
                                }
                                cmd = backCommand;
                                break handled;
                            }
                            // Row 0 acts as Back; other rows exit through screen 31.
                            if (selIdx == 0) {
                                cmd = backCommand;
                                break handled;
                            }
                            nextState = 31;
                            break handled;
                        }
                        case 1: {
                            nextState = mapCommandToState(selItem);
                            break handled;
                        }
                        case 2: {
                            nextState = 2;
                            // Stays on 2 so the flipped label is redrawn.
                            toggleOptionIndex(selIdx);
                            break handled;
                        }
                        case 3: {
                            nextState = 4;
                            break handled;
                        }
                        case 7: {
                            // Options are saved before any branch. The checks follow
                            // resolveMainState without its empty-balance test, except that
                            // settings[0] at 0 offline goes to picker 8 rather than straight into
                            // play.
                            saveOptions();
                            if (settings[0] == 0) {
                                if (GameData.online) {
                                    nextState = 34;
                                    GameData.sendRequest(117);
                                    // Request 117 is sent and no state is entered here.
                                    skipEnter = true;
                                    break handled;
                                }
                                nextState = 8;
                                break handled;
                            }
                            if (purchaseAmount > GameData.stats[0]) {
                                nextState = 13;
                                break handled;
                            }
                            if (GameData.online) {
                                nextState = 34;
                                GameData.sendRequest(117);
                                skipEnter = true;
                                break handled;
                            }
                            nextState = 9;
                            break handled;
                        }
                        case 8: {
                            // Confirming the picker ends the warning mode; play starts after the
                            // switch.
                            lowCreditWarned = false;
                            break;
                        }
                        case 9: {
                            break;
                        }
                        case 10: {
                            selItem = GameScreen.getSelectedItem();
                            if (selItem.equals(TextTable.text(60))) {
                                nextState = 11;
                                nameEditing = true;
                            } else if (selItem.equals(TextTable.text(61))) {
                                nextState = 12;
                            }
                            break handled;
                        }
                        case 11: {
                            // First-run entry goes on to the main menu, or to picture screen 12
                            // when none is chosen; from the profile it returns to 10. A null
                            // buffer keeps the old name, so a first run left untyped stays
                            // "guest".
                            if (!nameEditing) {
                                if (GameData.stats[1] != -1) nextState = 1;
                                else nextState = 12;
                            } else nextState = 10;
                            if (nameBuffer != null) {
                                playerName = nameBuffer.toString();
                                nameBuffer = null;
                                saveGame();
                            }
                            break handled;
                        }
                        case 12: {
                            // stats[1] is tested before it is overwritten, so the first choice
                            // leads to screen 30 and later ones back to the profile.
                            if (GameData.stats[1] == -1) nextState = 30;
                            else nextState = 10;
                            GameData.stats[1] = selectedIndex;
                            saveGame();
                            break handled;
                        }
                        case 15: {
                            // Upgrade or Select sets toggleOptions[0] true and any other selection
                            // command sets it false; the intro then runs without entering a state.
                            if (cmd == upgradeCommand || cmd == selectCommand) toggleOptions[0] = true;
                            else toggleOptions[0] = false;
                            saveOptions();
                            GameData.setAutoSaveEnabled(true);
                            GameScreen.showIntro();
                            skipEnter = true;
                            break handled;
                        }
                        case 17: {
                            // Text 96 acts as Back, whose returnState 16 resumes play; text 97
                            // opens quit prompt 0 titled with that same text.
                            if (selItem.equals(TextTable.text(96))) cmd = backCommand;
                            else if (selItem.equals(TextTable.text(34))) {
                                continueAvailable = true;
                                nextState = 2;
                            } else if (selItem.equals(TextTable.text(97))) {
                                currentUserName = TextTable.text(97);
                                nextState = 0;
                            } else if (selItem.equals(TextTable.text(35))) nextState = 3;
                            break handled;
                        }
                        case 21: {
                            // GameData.nextState picks the follow-up; only 16 and 17 are entered
                            // here, other results are not.
                            nextState = GameData.nextState(-1);
                            if (nextState != 16 && nextState != 17) skipEnter = true;
                            break handled;
                        }
                        case 22: {
                            break handled;
                        }
                        case 25: {
                            GameData.stats[0] = 2000;
                            saveGame();
                            nextState = 1;
                            break handled;
                        }
                        case 26: {
                            GameData.stats[0] = 2000;
                            saveGame();
                            if (settings[0] == 0) nextState = 16;
                            else if (purchaseAmount > GameData.stats[0]) nextState = 13;
                            else nextState = 9;
                            break handled;
                        }
                        case 27: {
                            GameData.stats[0] = 2000;
                            saveGame();
                            nextState = 7;
                            break handled;
                        }
                        case 28: {
                            if (GameData.stats[0] <= 0) nextState = 25;
                            else nextState = 1;
                            break handled;
                        }
                        case 29: {
                            if (GameData.online) nextState = 1;
                            else if (cmd == upgradeCommand) nextState = 8;
                            else if (cmd == confirmCommand) nextState = 1;
                            break handled;
                        }
                        case 30: {
                            nextState = 1;
                            break handled;
                        }
                        case 31: {
                            destroyApp(true);
                            skipEnter = true;
                            break handled;
                        }
                        case 33: {
                            if (!multiplayerDisabled) {
                                // The table id is taken from the list cursor before picker 8 or
                                // summary 9.
                                selectedLevel = GameData.tableIds[GameScreen.selectedIndex];
                                if (settings[0] == 0) nextState = 8;
                                else nextState = 9;
                            }
                            break handled;
                        }
                        case 34: {
                            if (!multiplayerDisabled) {
                                // Without a picture the player goes to 12; a connection error
                                // (text 9) returns to the main menu; otherwise nextState stays 34
                                // and the screen is redrawn.
                                if (GameData.stats[1] == -1) nextState = 12;
                                else if (lastError.equals(TextTable.text(9))) nextState = 1;
                            }
                            break handled;
                        }
                        case 35:
                        case 37: {
                            if (!multiplayerDisabled) {
                                nextState = 1;
                            }
                            break handled;
                        }
                        case 36: {
                            if (!multiplayerDisabled) {
                                nextState = 33;
                            }
                            break handled;
                        }
                        case 38:
                        case 39:
                        case 41: {
                            if (demoMode) {
                                // The demo info screens open demoUrl, and openUrl then ends the
                                // MIDlet.
                                openUrl(demoUrl);
                                skipEnter = true;
                            }
                            break handled;
                        }
                        case 40: {
                            if (demoMode) {
                                // Continues whichever path demoPurchase recorded in
                                // mapCommandToState.
                                if (demoPurchase) nextState = resolveMainState();
                                else nextState = resolveStartState();
                            }
                            break handled;
                        }
                        default: {
                            // States without a selection action ignore the command.
                            skipEnter = true;
                            break handled;
                        }
                    }
                    // Only states that end with a plain break (8 and 9) reach here. Online play
                    // clears the pending lists and goes to state 34 instead of starting play in
                    // state 16.
                    if (GameData.online) {
                        RuleChecker.pendingMenu.clear();
                        RuleChecker.pendingText.clear();
                        nextState = 34;
                        GameData.sendRequest(118);
                        skipEnter = true;
                    } else nextState = 16;
                }
            }
            if (cmd == backCommand) {
                // Back goes to returnState and marks the entry so the saved cursor comes back.
                nextState = returnState;
                backPressed = true;
                if (currentState == 2) {
                    if (continueAvailable) nextState = 17;
                    else nextState = 1;
                }
                // For options screen 2 the target is the in-game menu 17 when a saved slot exists,
                // else the main menu, and the toggles are saved.
                if (currentState == 2) {
                    if (GameData.savedSlot == -1) nextState = 1;
                    else nextState = 17;
                    saveOptions();
                }
                // Online, Back walks the setup screens in reverse: 33 goes to 7, and 8 or
                // 9 go to 33.
                if (GameData.online) {
                    if (currentState == 33) {
                        nextState = 7;
                    } else if (currentState == 8 || currentState == 9) {
                        nextState = 33;
                    }
                }
            } else if (cmd == menuCommand) {
                nextState = 17;
            } else if (cmd == startCommand) {
                // Start on load-error screen 20 exits; on other screens it opens screen 0.
                if (currentState == 20) {
                    skipEnter = true;
                    destroyApp(true);
                } else {
                    nextState = 0;
                }
            } else if (cmd == skipCommand) {
                // Skip on state 8 drops the purchase and returns to the main menu, setting
                // online again when multiplayer is enabled.
                if (currentState == 8) {
                    nextState = 1;
                    lowCreditWarned = false;
                    if (!multiplayerDisabled) GameData.online = true;
                } else if (!multiplayerDisabled) {
                    // Other states clear the selection and return to returnState, except that
                    // after 8 or 9 the online menu item's path runs again through
                    // mapCommandToState.
                    GameData.clearSelection();
                    if (returnState != 8 && returnState != 9) nextState = returnState;
                    else nextState = mapCommandToState(TextTable.text(29));
                }
            } else if (!isNav) {
                // Any other command, such as the blank one, changes nothing.
                skipEnter = true;
            }
            if (!skipEnter) {
                // Any command other than Back clears backPressed, so the next screen starts at row
                // 0.
                if (cmd != backCommand) backPressed = false;
                enterState(nextState);
            }
        } catch (Exception ex) {
        }
    }

    /**
     * Asks the platform to open url and then destroys the MIDlet whether or not the request
     * succeeded; a failed request is swallowed.
     */
    public final void openUrl(String url) {
        try {
            platformRequest(url);
        } catch (Exception e) {
        }
        destroyApp(true);
    }

    /**
     * true flips the first toggle; false only saves both toggles and the settings.
     */
    public final void toggleFirstOption(boolean clear) {
        if (clear) {
            toggleOptions[0] = !toggleOptions[0];
        } else {
            saveOptions();
        }
    }

    public final void toggleSecondOption(boolean clear) {
        if (clear) {
            toggleOptions[1] = !toggleOptions[1];
        } else {
            saveOptions();
        }
    }

    /**
     * Record 1 of the store must hold exactly four bytes of 1. Otherwise
     * RecordStorage.deleteRecord is called on the store name, the marker is written again and the
     * options are saved. Returns false when either write fails.
     */
    private boolean verifyRecordMarker() {
        byte[] marker = RecordStorage.readRecord("wsopd", 1);
        if (marker != null && marker.length == 4 && marker[0] == 1 && marker[1] == 1 && marker[2] == 1 && marker[3] == 1) return true;
        RecordStorage.deleteRecord("wsopd");
        if (!RecordStorage.writeRecord("wsopd", 1, new byte[] { 1, 1, 1, 1 })) return false;
        if (!saveOptions()) return false;
        return true;
    }

    /**
     * Reads record 3: the name as UTF, the session id only when multiplayer is enabled, 14 stats
     * ints and 8 item ints. Because the session id depends on DISABLE_MULTIPLAYER, a record
     * written under the other setting is read four bytes out of step. Any exception resets the
     * stats: no picture (stats[1] -1), balance and best balance 2000, no best hand.
     */
    private void loadGame() {
        try {
            DataInputStream din = RecordStorage.openInputStream("wsopd", 3);
            playerName = din.readUTF();
            if (!multiplayerDisabled) {
                RuleChecker.sessionId = din.readInt();
            }
            for (int i = 0; i < 14; i++) {
                GameData.stats[i] = din.readInt();
            }
            // Eight ints are read regardless of bestHand's length, so saveGame must write exactly
            // eight.
            int[] rawItems = new int[8];
            for (int i = 0; i < rawItems.length; i++) {
                rawItems[i] = din.readInt();
            }
            GameData.bestHand = Inventory.fromArray(rawItems);
            din.close();
        } catch (Exception ex) {
            for (int i = 0; i < 14; i++) {
                GameData.stats[i] = 0;
            }
            GameData.bestHand[0] = -1;
            GameData.stats[1] = -1;
            GameData.stats[0] = 2000;
            GameData.stats[5] = GameData.stats[0];
            if (!multiplayerDisabled) RuleChecker.sessionId = 0;
        }
    }

    /**
     * Writes the layout loadGame reads and pads it to 140 bytes, e.g. the name "guest" (7 bytes as
     * UTF), a session id 4, stats 56 and eight items 32 make 99, so 41 zero bytes follow. Returns
     * false on any exception or a failed write.
     */
    public final boolean saveGame() {
        boolean result = false;
        try {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            DataOutputStream dout = new DataOutputStream(baos);
            dout.writeUTF(playerName);
            if (!multiplayerDisabled) {
                dout.writeInt(RuleChecker.sessionId);
            }
            for (int i = 0; i < 14; i++) {
                dout.writeInt(GameData.stats[i]);
            }
            for (int i = 0; i < GameData.bestHand.length; i++) {
                dout.writeInt(GameData.bestHand[i]);
            }
            // Records are padded to a fixed size of 140 bytes
            int padding = 140 - baos.size();
            // A record already 140 bytes or longer is written as it is, without trimming.
            if (padding > 0) {
                dout.write(new byte[padding]);
            }
            result = RecordStorage.writeRecord("wsopd", 3, baos.toByteArray());
        } catch (Exception e) {
        }
        return result;
    }

    /**
     * Record 2 holds the two toggles as booleans, then the five settings as ints, 22 bytes;
     * loadOptions reads the same order.
     */
    public final boolean saveOptions() {
        boolean success = false;
        try {
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            DataOutputStream dos = new DataOutputStream(bos);
            for (int i = 0; i < toggleOptions.length; i++) {
                dos.writeBoolean(toggleOptions[i]);
            }
            for (int i = 0; i < settings.length; i++) {
                dos.writeInt(settings[i]);
            }
            success = RecordStorage.writeRecord("wsopd", 2, bos.toByteArray());
        } catch (Exception ex) {
        }
        return success;
    }

    /**
     * Reads record 2 in saveOptions' order. A null stream leaves the defaults; an exception
     * partway keeps the values read so far and forces settings[3] to 7.
     */
    private void loadOptions() {
        DataInputStream din = null;
        try {
            din = RecordStorage.openInputStream("wsopd", 2);
            if (din != null) {
                for (int i = 0; i < toggleOptions.length; i++) {
                    toggleOptions[i] = din.readBoolean();
                }
                for (int i = 0; i < settings.length; i++) {
                    settings[i] = din.readInt();
                }
            }
        } catch (Exception ex) {
            settings[3] = 7;
        } finally {
            try {
                if (din != null) din.close();
            } catch (Exception e) {
            }
        }
    }

    /**
     * Flips toggle idx, then the per-toggle helper saves with false, and saveOptions runs once
     * more; an idx of 2 or more only saves.
     */
    private void toggleOptionIndex(int idx) {
        if (idx < toggleOptions.length) {
            toggleOptions[idx] = !toggleOptions[idx];
        }
        if (idx == 0) {
            toggleFirstOption(false);
        } else if (idx == 1) {
            toggleSecondOption(false);
        }
        saveOptions();
    }

    /**
     * Handles left/right on three screens, each ending by re-entering the same state to redraw
     * with the cursor kept. Setup 7 cycles settings: index 0 only forward, 1 and 2 wrap both ways
     * (modes of length 3 going back from 0 gives 2), and 3 wraps within 1..7. Picker 8 steps by 50
     * between min(balance, maxCapacity / 5) and min(maxCapacity, balance). Picture screen 12 wraps
     * over ten pictures.
     */
    public final void adjustSetting(int settingIndex, boolean forward) {
        if (currentState == 7) {
            switch (settingIndex) {
                case 0: {
                    settings[0] = (settings[0] + 1) % TextTable.difficulties.length;
                    break;
                }
                case 1: {
                    if (forward) settings[1] = (settings[1] + 1) % TextTable.modes.length;
                    else settings[1] = (settings[1] - 1 + TextTable.modes.length) % TextTable.modes.length;
                    break;
                }
                case 2: {
                    if (forward) settings[2] = (settings[2] + 1) % TextTable.sizes.length;
                    else settings[2] = (settings[2] - 1 + TextTable.sizes.length) % TextTable.sizes.length;
                    break;
                }
                case 3: {
                    if (forward) {
                        settings[3]++;
                        if (settings[3] > 7) settings[3] = 1;
                    } else {
                        settings[3]--;
                        if (settings[3] < 1) settings[3] = 7;
                    }
                    break;
                }
                default: {
                    break;
                }
            }
            enterState(currentState);
        } else if (currentState == 8) {
            // Example: cap 2000, balance 1500: forward from 1480 gives 1500, back from 420 gives
            // 400.
            if (forward) purchaseAmount = Math.min(Math.min(maxCapacity, GameData.stats[0]), purchaseAmount + 50);
            else purchaseAmount = Math.max(Math.min(GameData.stats[0], maxCapacity / 5), purchaseAmount - 50);
            enterState(currentState);
        } else if (currentState == 12) {
            if (forward) selectedIndex = (selectedIndex + 1) % thumbnailIds.length;
            else selectedIndex = (selectedIndex - 1 + thumbnailIds.length) % thumbnailIds.length;
            enterState(currentState);
        }
    }

    /**
     * Ends the splash whatever result is passed. Result 0 binds GameData, starts the session and
     * loads resources and options before intro 15, so the intro sees the saved toggles. Results 3
     * and 4 share text 7 and others use text 0, shown on screen 20, whose Start exits.
     */
    public final void onLoadResult(int result, String msg) {
        splashPending = false;
        if (result == 0) {
            GameLoop.showLoading(1, 2);
            GameData.bind(this);
            Session.startSession();
            GameData.screen = gameCanvas;
            GameScreen.loadResources();
            loadOptions();
            enterState(15);
            gameCanvas.repaint();
        } else {
            String errMsg;
            switch (result) {
                case 3: {
                    errMsg = TextTable.text(7);
                    break;
                }
                case 4: {
                    errMsg = TextTable.text(7);
                    break;
                }
                default: {
                    errMsg = TextTable.text(0);
                    break;
                }
            }
            showError(20, errMsg);
            gameCanvas.repaint();
        }
    }

    public final void buildMenu() {
        System.gc();
        Thread.yield();
        // Ten slots match the longest list: play, two multiplayer items, the demo item and six
        // fixed items.
        String[] tempMenu = new String[10];
        int idx = 0;
        tempMenu[idx++] = TextTable.text(28);
        if (multiplayerDisabled) {
            tempMenu[idx++] = TextTable.text(31);
        } else {
            tempMenu[idx++] = TextTable.text(29);
            tempMenu[idx++] = TextTable.text(30);
        }
        if (demoMode) tempMenu[idx++] = demoUpgradeMenuItem;
        tempMenu[idx++] = TextTable.text(32);
        tempMenu[idx++] = TextTable.text(33);
        tempMenu[idx++] = TextTable.text(34);
        tempMenu[idx++] = TextTable.text(35);
        tempMenu[idx++] = TextTable.text(36);
        tempMenu[idx++] = TextTable.text(37);
        TextTable.mainMenu = new String[idx];
        System.arraycopy(tempMenu, 0, TextTable.mainMenu, 0, idx);
        // First-run routing: the name "guest" opens name entry 11 without Back, no picture opens
        // 12, otherwise the main menu.
        if (playerName.equals("guest")) {
            nameEditing = false;
            enterState(11);
        } else if (GameData.stats[1] == -1) {
            enterState(12);
        } else {
            // Setting currentState first makes enterState see no change, so returnState keeps its
            // value and the cursor is not reset.
            currentState = 1;
            enterState(1);
        }
    }

    /**
     * Body of the thread initGame starts; it runs the game loop.
     */
    public final void run() {
        GameLoop.runGame();
    }

    /**
     * Stores progress and paints at once, since serviceRepaints blocks until the pending repaint
     * is done. total must not be 0, because drawProgressBar divides by it.
     */
    public static final void setProgress(int val, int total) {
        progressValue = val;
        progressMax = total;
        gameCanvas.repaint();
        gameCanvas.serviceRepaints();
    }

    /**
     * Draws a rounded track one pixel larger than w by h on each side and a fill of progressValue
     * * w / progressMax, e.g. 1 of 2 over 100 pixels gives 50, with text 1 centred 5 pixels below
     * the bar.
     */
    public static final void drawProgressBar(Graphics g, int x, int y, int w, int h) {
        g.setColor(2237081);
        g.fillRoundRect(x - 1, y - 1, w + 2, h + 2, h, h);
        int fillW = progressValue * w / progressMax;
        g.setColor(15906560);
        g.fillRoundRect(x - 1, y - 1, fillW + 2, h + 2, h, h);
        g.drawString(TextTable.text(1), GameScreen.screenWidth / 2, y + h + 5, Graphics.TOP | Graphics.HCENTER);
    }

    // Multi-tap entry of the player name from the number keys
    public final boolean handleDigitKey(int keyVal) {
        // Only name screen 11 takes digits; false tells the caller the key was not used.
        if (currentState != 11) return false;
        // A buffer of more than 8 characters takes no keys.
        if (nameBuffer != null && nameBuffer.length() > 8) return false;
        long now = System.currentTimeMillis();
        // sameKey only means a previous press is remembered; cyclable also needs the same key
        // again within 1000 ms.
        boolean sameKey = lastKeyCode != -1 && lastKeyTime != 0 && lastKey != 0;
        boolean cyclable = sameKey && now - lastKeyTime < 1000 && lastKey == keyVal;
        // At exactly 8 characters a key that cannot cycle is refused, while cycling the last
        // character still works.
        if (sameKey && !cyclable && nameBuffer != null && nameBuffer.length() == 8) return false;
        int cycledChar = -1;
        switch (keyVal) {
            case Canvas.KEY_NUM1: {
                cycledChar = '1';
                break;
            }
            case Canvas.KEY_NUM2: {
                if (cyclable) {
                    // lastKeyCode holds the character shown, so the next one follows it: '2' (50)
                    // to 'A', 'A' to 'B', 'B' to 'C', 'C' to '2'. Keys 3 to 9 below follow the
                    // same pattern.
                    switch (lastKeyCode) {
                        case 50: {
                            cycledChar = 'A';
                            break;
                        }
                        case 65: {
                            cycledChar = 'B';
                            break;
                        }
                        case 66: {
                            cycledChar = 'C';
                            break;
                        }
                        case 67: {
                            cycledChar = '2';
                            break;
                        }
                    }
                } else {
                    cycledChar = 'A';
                }
                break;
            }
            case Canvas.KEY_NUM3: {
                if (cyclable) {
                    switch (lastKeyCode) {
                        case 51: {
                            cycledChar = 'D';
                            break;
                        }
                        case 68: {
                            cycledChar = 'E';
                            break;
                        }
                        case 69: {
                            cycledChar = 'F';
                            break;
                        }
                        case 70: {
                            cycledChar = '3';
                            break;
                        }
                    }
                } else {
                    cycledChar = 'D';
                }
                break;
            }
            case Canvas.KEY_NUM4: {
                if (cyclable) {
                    switch (lastKeyCode) {
                        case 52: {
                            cycledChar = 'G';
                            break;
                        }
                        case 71: {
                            cycledChar = 'H';
                            break;
                        }
                        case 72: {
                            cycledChar = 'I';
                            break;
                        }
                        case 73: {
                            cycledChar = '4';
                            break;
                        }
                    }
                } else {
                    cycledChar = 'G';
                }
                break;
            }
            case Canvas.KEY_NUM5: {
                if (cyclable) {
                    switch (lastKeyCode) {
                        case 53: {
                            cycledChar = 'J';
                            break;
                        }
                        case 74: {
                            cycledChar = 'K';
                            break;
                        }
                        case 75: {
                            cycledChar = 'L';
                            break;
                        }
                        case 76: {
                            cycledChar = '5';
                            break;
                        }
                    }
                } else {
                    cycledChar = 'J';
                }
                break;
            }
            case Canvas.KEY_NUM6: {
                if (cyclable) {
                    switch (lastKeyCode) {
                        case 54: {
                            cycledChar = 'M';
                            break;
                        }
                        case 77: {
                            cycledChar = 'N';
                            break;
                        }
                        case 78: {
                            cycledChar = 'O';
                            break;
                        }
                        case 79: {
                            cycledChar = '6';
                            break;
                        }
                    }
                } else {
                    cycledChar = 'M';
                }
                break;
            }
            case Canvas.KEY_NUM7: {
                // Keys 7 and 9 cycle through four letters and the digit, the other letter keys
                // through three.
                if (cyclable) {
                    switch (lastKeyCode) {
                        case 55: {
                            cycledChar = 'P';
                            break;
                        }
                        case 80: {
                            cycledChar = 'Q';
                            break;
                        }
                        case 81: {
                            cycledChar = 'R';
                            break;
                        }
                        case 82: {
                            cycledChar = 'S';
                            break;
                        }
                        case 83: {
                            cycledChar = '7';
                            break;
                        }
                    }
                } else {
                    cycledChar = 'P';
                }
                break;
            }
            case Canvas.KEY_NUM8: {
                if (cyclable) {
                    switch (lastKeyCode) {
                        case 56: {
                            cycledChar = 'T';
                            break;
                        }
                        case 84: {
                            cycledChar = 'U';
                            break;
                        }
                        case 85: {
                            cycledChar = 'V';
                            break;
                        }
                        case 86: {
                            cycledChar = '8';
                            break;
                        }
                    }
                } else {
                    cycledChar = 'T';
                }
                break;
            }
            case Canvas.KEY_NUM9: {
                if (cyclable) {
                    switch (lastKeyCode) {
                        case 57: {
                            cycledChar = 'W';
                            break;
                        }
                        case 87: {
                            cycledChar = 'X';
                            break;
                        }
                        case 88: {
                            cycledChar = 'Y';
                            break;
                        }
                        case 89: {
                            cycledChar = 'Z';
                            break;
                        }
                        case 90: {
                            cycledChar = '9';
                            break;
                        }
                    }
                } else {
                    cycledChar = 'W';
                }
                break;
            }
            case Canvas.KEY_NUM0: {
                cycledChar = '0';
                break;
            }
        }
        // Keys other than 0 to 9 are not used.
        if (cycledChar == -1) return false;
        lastKeyCode = cycledChar;
        lastKeyTime = System.currentTimeMillis();
        if (nameBuffer == null) nameBuffer = new StringBuffer(8);
        // Appends when a different key is pressed, or after 1 s idle on a key that cannot cycle;
        // otherwise the last character is replaced. Example: 2, 2 within 1 s gives "B"; 2, pause,
        // 2 gives "AA"; 1, 1 quickly stays "1".
        if (now - lastCharTime > 1000L && !cyclable || lastKey != keyVal) {
            nameBuffer.append((char) cycledChar);
            lastCharTime = now;
        } else {
            nameBuffer.setCharAt(nameBuffer.length() - 1, (char) cycledChar);
        }
        lastKey = keyVal;
        // Re-entering 11 redraws the name without moving the cursor.
        enterState(currentState);
        return true;
    }

    /**
     * Removes the last typed character; an emptied buffer becomes null so the screen shows its
     * blank lines. The next key then starts a new character instead of cycling the removed one.
     * With no buffer, nameBuffer.length() throws, and the exception is caught so false is returned.
     */
    public final boolean deleteLastChar() {
        boolean ok = false;
        try {
            nameBuffer.deleteCharAt(nameBuffer.length() - 1);
            if (nameBuffer.length() == 0) nameBuffer = null;
            lastKey = 0;
            enterState(currentState);
            ok = true;
        } catch (Exception e) {
        }
        return ok;
    }

    /**
     * With settings[0] at 0 the balance becomes baseBalance plus amount, e.g. 1000 and 250 give
     * 1250, replacing the current value; otherwise amount is added. stats[5] keeps the highest
     * balance seen, and the profile is saved.
     */
    public final void addBalance(int amount) {
        if (settings[0] == 0) GameData.stats[0] = baseBalance + amount;
        else GameData.stats[0] = GameData.stats[0] + amount;
        GameData.stats[5] = Math.max(GameData.stats[5], GameData.stats[0]);
        saveGame();
    }

    // Packs the first two settings and the current amount into one int
    public final int packSettings() {
        // Layout: settings[0] in bits 24-31, settings[1] in 16-23, and the amount (maxCapacity
        // when settings[0] is 0, else purchaseAmount) in the low 16 bits, so amounts above 65535
        // are truncated. Example: 1, 2 and 2000 give 258 << 16 | 2000 = 16910288.
        int packed = (settings[0] & 255) << 8 | settings[1] & 255;
        if (settings[0] == 0) packed = packed << 16 | maxCapacity & 65535;
        else packed = packed << 16 | purchaseAmount & 65535;
        return packed;
    }

    /**
     * instance must be set before readConfig, whose readProperty reads through it; the continue
     * and back flags start cleared.
     */
    public void initApp() {
        continueAvailable = false;
        backPressed = false;
        instance = this;
        readConfig();
    }

    /**
     * Delegates to onStart; the first call performs the full start-up.
     */
    public void startMidlet() {
        onStart();
    }

    /**
     * Translates seven small key codes to negative codes and returns any other code unchanged. The
     * results are codes minisoyoGameAction maps to actions, e.g. 1 becomes -1, which maps to UP.
     */
    public static int minisoyoKeyConvert(int keyCode) {
        if (keyCode == 21) return -6;
        if (keyCode == 22) return -7;
        if (keyCode == 20) return -5;
        if (keyCode == 1) return -1;
        if (keyCode == 6) return -2;
        if (keyCode == 2) return -3;
        if (keyCode == 5) return -4;
        return keyCode;
    }

    /**
     * -6 and -7 give no action (0); -1 to -5 and the digits 2, 4, 5, 6 and 8 give the directions
     * and fire; 7, 9, * and # give the four game keys. Unknown codes give 0.
     */
    public static int minisoyoGameAction(int keyCode) {
        if (keyCode == -6) return 0;
        if (keyCode == -7) return 0;
        if (keyCode == -5 || keyCode == Canvas.KEY_NUM5) return Canvas.FIRE;
        if (keyCode == -1 || keyCode == Canvas.KEY_NUM2) return Canvas.UP;
        if (keyCode == -2 || keyCode == Canvas.KEY_NUM8) return Canvas.DOWN;
        if (keyCode == -3 || keyCode == Canvas.KEY_NUM4) return Canvas.LEFT;
        if (keyCode == -4 || keyCode == Canvas.KEY_NUM6) return Canvas.RIGHT;
        if (keyCode == Canvas.KEY_POUND) return Canvas.GAME_D;
        if (keyCode == Canvas.KEY_STAR) return Canvas.GAME_C;
        if (keyCode == Canvas.KEY_NUM9) return Canvas.GAME_B;
        if (keyCode == Canvas.KEY_NUM7) return Canvas.GAME_A;
        return 0;
    }

    /**
     * Inverse of minisoyoGameAction: negative codes for the directions and fire, digit or symbol
     * keys for the game keys, so minisoyoGameAction(minisoyoKeyCode(UP)) is UP. Unknown actions
     * give 0.
     */
    public static int minisoyoKeyCode(int gameAction) {
        if (gameAction == Canvas.UP) return -1;
        if (gameAction == Canvas.DOWN) return -2;
        if (gameAction == Canvas.LEFT) return -3;
        if (gameAction == Canvas.RIGHT) return -4;
        if (gameAction == Canvas.FIRE) return -5;
        if (gameAction == Canvas.GAME_A) return Canvas.KEY_NUM7;
        if (gameAction == Canvas.GAME_B) return Canvas.KEY_NUM9;
        if (gameAction == Canvas.GAME_C) return Canvas.KEY_STAR;
        if (gameAction == Canvas.GAME_D) return Canvas.KEY_POUND;
        return 0;
    }
}

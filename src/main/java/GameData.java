import java.util.Vector;

/**
 * Game state of the table screen (state 16): the poker engine's frame loop, the player's keys,
 * the saved profile values and the online table lists.
 */
public final class GameData {
    public static GameMidlet midlet;
    /**
     * The game canvas: the Runnable of the game thread and the Displayable of commandAction.
     */
    public static MainCanvas screen;
    public static RuleChecker rules;

    public static int frameCount;
    public static int deltaTime;
    public static long lastFrameTime;
    public static boolean fastForward;

    public static int pressedKeys;
    public static int heldKeys;
    public static int releasedKeys;

    public static int currentPlayer;
    /**
     * -1 means no game is in progress.
     */
    public static int savedSlot = -1;
    public static int[] stats = new int[14];
    public static int[] items = new int[8];
    public static int rewardType;
    public static int rewardValue;

    public static int nextMenu;
    public static int pendingA;
    public static int pendingB;
    public static int pendingC;

    public static boolean firstRun;
    public static boolean tutorialActive;
    public static Vector tutorial = new Vector();
    public static String[] menuItems;
    public static int[] unitIds;
    public static int[] levelIds;

    public static final void bind(GameMidlet m) {
        midlet = m;
    }

    public static final void tick() {
    }

    public static final void newGame() {
    }

    public static final int nextState(int s) {
        return s;
    }

    public static final void setAutoSaveEnabled(boolean on) {
    }

    /**
     * Sends an online request: 117 asks for the table list, 118 joins the chosen table.
     */
    public static final void playSound(int id) {
        rules.request(id);
    }

    public static final void clearSelection() {
    }
}

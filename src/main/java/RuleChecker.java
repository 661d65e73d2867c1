import java.util.Vector;

/**
 * Client of the online table and game servers.
 */
public final class RuleChecker {
    public static boolean liveServer;
    public static int errorCode;
    public static String errorText;
    public static int sessionId;
    public static Vector pendingMenu = new Vector();
    public static Vector pendingText = new Vector();
    public static int playerSeat;
    public static int[] tableSeats = new int[8];
    public static String[] seatNames = new String[8];

    public static final void setServerUrl(String url, int which) {
    }

    /**
     * 117 asks for the table list, 118 joins the chosen table.
     */
    public final void request(int id) {
    }

    /**
     * The action of a remote seat: {kind, amount}, or null while it is not known yet.
     */
    public final int[] actionFor(int seat, int toCall, int minRaise, int maxRaise) {
        return null;
    }

    public final void sendAction(int seat, int kind, int amount) {
    }

    public final void reset() {
    }
}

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

    public static final void setServerUrl(String url, int which) {
    }

    /**
     * 117 asks for the table list, 118 joins the chosen table.
     */
    public final void request(int id) {
    }

    public final void reset() {
    }
}

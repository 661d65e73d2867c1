import javax.microedition.lcdui.Displayable;

/**
 * Starts the MIDlet: the setup on the first start, then the start or resume.
 */
public final class ScreenManager {
    private final GameMidlet midlet;

    public ScreenManager(GameMidlet m) {
        midlet = m;
    }

    public final void start() {
        if (GameMidlet.display == null) {
            midlet.initApp();
        }
        midlet.startMidlet();
    }

    public static final Displayable currentScreen() {
        return GameMidlet.display == null ? null : GameMidlet.display.getCurrent();
    }
}

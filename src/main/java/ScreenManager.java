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

    /**
     * The game canvas from its showNotify on, even before the platform reports it as current.
     */
    public static final Displayable currentScreen() {
        if (GameMidlet.gameCanvas != null && GameMidlet.gameCanvas.shown) return GameMidlet.gameCanvas;
        return GameMidlet.display == null ? null : GameMidlet.display.getCurrent();
    }
}

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.GameCanvas;

/**
 * The game's one canvas: it hands painting, keys, visibility and commands to GameScreen, and
 * runs the game thread.
 */
public final class MainCanvas extends GameCanvas implements Runnable {
    /**
     * Between showNotify and hideNotify. The platform may make the canvas its current screen only
     * after showNotify returns, and startApp, called from there, asks what is shown.
     */
    public boolean shown;

    public MainCanvas(GameMidlet midlet) {
        super(false);
        GameScreen.attachToCanvas(midlet, this);
    }

    /**
     * The canvas can be larger than the game's fixed screen; what lies outside it is kept black.
     */
    public final void paint(Graphics g) {
        g.setColor(0);
        g.fillRect(GameScreen.screenWidth, 0, getWidth(), getHeight());
        g.fillRect(0, GameScreen.screenHeight, getWidth(), getHeight());
        GameScreen.render(g);
    }

    protected final void keyPressed(int keyCode) {
        GameScreen.handleKeyPressed(GameMidlet.minisoyoKeyConvert(keyCode));
    }

    protected final void keyReleased(int keyCode) {
        GameScreen.handleKeyReleased(GameMidlet.minisoyoKeyConvert(keyCode));
    }

    protected final void hideNotify() {
        shown = false;
        GameScreen.pauseGame();
    }

    protected final void showNotify() {
        shown = true;
        GameScreen.resumeGame();
    }

    /**
     * The canvas draws its own soft-key bar, so the platform never gets the commands.
     */
    public final void addCommand(Command cmd) {
        GameScreen.setCommand(cmd);
    }

    public final void removeCommand(Command cmd) {
        GameScreen.clearCommand(cmd);
    }

    public final void run() {
        GameScreen.runLoop();
    }
}

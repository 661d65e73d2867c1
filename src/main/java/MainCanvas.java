import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.GameCanvas;

/**
 * The game's one canvas: it hands painting, keys, visibility and commands to GameScreen, and
 * runs the game thread.
 */
public final class MainCanvas extends GameCanvas implements Runnable {
    public MainCanvas(GameMidlet midlet) {
        super(false);
        GameScreen.attachToCanvas(midlet, this);
    }

    public final void paint(Graphics g) {
        GameScreen.render(g);
    }

    protected final void keyPressed(int keyCode) {
        GameScreen.handleKeyPressed(GameMidlet.minisoyoKeyConvert(keyCode));
    }

    protected final void keyReleased(int keyCode) {
        GameScreen.handleKeyReleased(GameMidlet.minisoyoKeyConvert(keyCode));
    }

    protected final void hideNotify() {
        GameScreen.pauseGame();
    }

    protected final void showNotify() {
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

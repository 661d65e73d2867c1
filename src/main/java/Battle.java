import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The intro shown after the sound question: picture 9 slides down to the middle of the screen
 * during the first half of the duration and stays there.
 */
public final class Battle {
    public static int phase;
    public static int duration;

    public static final void init() {
        phase = 0;
    }

    public static final void setDuration(int ms) {
        duration = ms;
    }

    /**
     * A dt over a second is time the game thread was not running (the first frames count from
     * the clock's zero), so it does not shorten the intro.
     */
    public static final void update(int dt) {
        if (dt > 1000) dt = 0;
        phase = Math.min(duration, phase + dt);
    }

    public static final void draw(Graphics g) {
        Image img = GameLoop.loadImage(9);
        if (img == null) return;
        int h = img.getHeight();
        int y = (GameScreen.screenHeight - h) / 2;
        int half = duration / 2;
        if (phase < half) y = -h + (y + h) * phase / half;
        g.drawImage(img, GameScreen.halfScreenWidth, y, Graphics.HCENTER | Graphics.TOP);
    }

    /**
     * The picture is not shown again.
     */
    public static final void finish() {
        phase = duration;
        GameLoop.unload(1, 9);
    }
}

import javax.microedition.lcdui.Graphics;

/**
 * The intro shown after the sound question.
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

    public static final void update(int dt) {
        phase = Math.min(duration, phase + dt);
    }

    public static final void draw(Graphics g) {
    }

    public static final void finish() {
    }
}

import javax.microedition.lcdui.Image;

/**
 * The loading thread and the resources: images, palettes and data files.
 */
public final class GameLoop {
    public static GameMidlet midlet;

    public static final void init(GameMidlet m) {
        midlet = m;
    }

    public static final void runGame() {
    }

    public static final void setPaused(boolean paused) {
    }

    public static final void showLoading(int value, int total) {
    }

    public static final Image getImage(int id) {
        return loadImage(id, 0);
    }

    public static final Image loadImage(int id) {
        return loadImage(id, 0);
    }

    public static final Image loadImage(int id, int palette) {
        return null;
    }

    public static final byte[] readBytes(int type, int id) {
        return null;
    }

    public static final void unload(int type, int id) {
    }
}

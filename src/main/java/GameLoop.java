import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Image;

/**
 * The loading thread and the resources: images, palettes and data files.
 */
public final class GameLoop {
    public static GameMidlet midlet;
    private static boolean paused;
    /**
     * Images made so far, keyed by id * 16 + palette, and data files keyed by type * 1000 + id.
     */
    private static final Hashtable images = new Hashtable();
    private static final Hashtable data = new Hashtable();
    /**
     * What the splash, the logo and the menus need; the splash picture comes first so the bar has
     * it to draw beside. Positive numbers are images, negative ones font data.
     */
    private static final int[] startupResources = { 2, 1, 8, -1, 30, -2, 33, 3, 4, 5, 6, 7, 34, 35, 36, 37, 38, 40, 41, 42, 43, 44 };

    public static final void init(GameMidlet m) {
        midlet = m;
    }

    /**
     * Body of the thread initGame starts. Result 3 means a picture could not be made and 4 a data
     * file is missing; the message names it. GameScreen.loadResources runs here once (onLoadResult
     * runs it again) so that an error screen has its fonts, and a missing picture of the table is
     * found too.
     */
    public static final void runGame() {
        int result = 0;
        String msg = null;
        int total = startupResources.length + 1;
        for (int i = 0; i < startupResources.length; i++) {
            waitWhilePaused();
            int id = startupResources[i];
            if (result == 0 && id > 0 && loadImage(id) == null) {
                result = 3;
                msg = "/img/" + id + ".png";
            } else if (result == 0 && id < 0 && readBytes(5, -id) == null) {
                result = 4;
                msg = "/font" + -id + ".dat";
            }
            showLoading(i + 1, total);
        }
        waitWhilePaused();
        GameScreen.backgroundImages[0] = loadImage(1);
        try {
            GameScreen.loadResources();
        } catch (Exception e) {
            if (result == 0) {
                result = 3;
                msg = e.toString();
            }
        }
        showLoading(total, total);
        midlet.onLoadResult(result, msg);
    }

    private static void waitWhilePaused() {
        synchronized (images) {
            while (paused) {
                try {
                    images.wait();
                } catch (InterruptedException e) {
                }
            }
        }
    }

    public static final void setPaused(boolean p) {
        synchronized (images) {
            paused = p;
            images.notifyAll();
        }
    }

    public static final void showLoading(int value, int total) {
        GameMidlet.setProgress(value, total);
    }

    public static final Image getImage(int id) {
        return loadImage(id, 0);
    }

    public static final Image loadImage(int id) {
        return loadImage(id, 0);
    }

    /**
     * Palette p != 0 is /img/<id>_<p>.png when it exists, else the base image. Null when neither
     * can be made.
     */
    public static final Image loadImage(int id, int palette) {
        Integer key = new Integer(id * 16 + palette);
        Image img = (Image) images.get(key);
        if (img == null) {
            if (palette != 0) img = createImage("/img/" + id + "_" + palette + ".png");
            if (img == null) img = createImage("/img/" + id + ".png");
            if (img != null) images.put(key, img);
        }
        return img;
    }

    private static Image createImage(String path) {
        try {
            return Image.createImage(path);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Type 5 is /font<id>.dat. Null when the file is missing.
     */
    public static final byte[] readBytes(int type, int id) {
        Integer key = new Integer(type * 1000 + id);
        byte[] bytes = (byte[]) data.get(key);
        if (bytes == null && type == 5) {
            try {
                InputStream in = GameLoop.class.getResourceAsStream("/font" + id + ".dat");
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                int b;
                while ((b = in.read()) != -1) out.write(b);
                in.close();
                bytes = out.toByteArray();
                data.put(key, bytes);
            } catch (Exception e) {
                return null;
            }
        }
        return bytes;
    }

    /**
     * Type 1 drops the images made from picture id, 6 those made with palette id, 5 the data of
     * /font<id>.dat. They are made again when asked for.
     */
    public static final void unload(int type, int id) {
        if (type == 5) {
            data.remove(new Integer(type * 1000 + id));
            return;
        }
        Vector drop = new Vector();
        for (Enumeration e = images.keys(); e.hasMoreElements();) {
            Integer key = (Integer) e.nextElement();
            if (type == 1 && key.intValue() / 16 == id || type == 6 && key.intValue() % 16 == id) drop.addElement(key);
        }
        for (int i = 0; i < drop.size(); i++) images.remove(drop.elementAt(i));
    }
}

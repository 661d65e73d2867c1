import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * A font drawn from a glyph sheet.
 */
public final class BitmapFont {
    public Image image;
    public int lineHeight = 10;

    public final void load(byte[] data) {
    }

    public final int charWidth(char c) {
        return 6;
    }

    public final int textWidth(String s) {
        return s.length() * 6;
    }

    public final void drawText(Graphics g, String s, int x, int y, int anchor) {
        g.drawString(s, x, y, anchor);
    }
}

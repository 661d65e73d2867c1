import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * A font drawn from a glyph sheet. The metrics (/font1.dat, /font2.dat) are: line height, first
 * character, character count, then per character its x in the sheet (2 bytes) and its width
 * (1 byte). The sheet is one row of glyphs, lineHeight high. Characters outside the table draw
 * as '?'.
 */
public final class BitmapFont {
    public Image image;
    public int lineHeight = 10;
    private int firstChar = 32;
    private int[] glyphX = new int[0];
    private int[] glyphWidth = new int[0];

    public final void load(byte[] data) {
        if (data == null || data.length < 3) return;
        lineHeight = data[0] & 255;
        firstChar = data[1] & 255;
        int count = data[2] & 255;
        glyphX = new int[count];
        glyphWidth = new int[count];
        for (int i = 0; i < count; i++) {
            int p = 3 + i * 3;
            glyphX[i] = (data[p] & 255) << 8 | data[p + 1] & 255;
            glyphWidth[i] = data[p + 2] & 255;
        }
    }

    private int index(char c) {
        int i = c - firstChar;
        if (i < 0 || i >= glyphX.length) i = '?' - firstChar;
        return i < 0 || i >= glyphX.length ? -1 : i;
    }

    public final int charWidth(char c) {
        int i = index(c);
        return i < 0 ? 0 : glyphWidth[i];
    }

    public final int textWidth(String s) {
        int w = 0;
        for (int i = 0; i < s.length(); i++) {
            w += charWidth(s.charAt(i));
        }
        return w;
    }

    /**
     * Honours LEFT, HCENTER and RIGHT; the y is always the top of the line.
     */
    public final void drawText(Graphics g, String s, int x, int y, int anchor) {
        if (s == null) return;
        if ((anchor & Graphics.HCENTER) != 0) x -= textWidth(s) / 2;
        else if ((anchor & Graphics.RIGHT) != 0) x -= textWidth(s);
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            int k = index(c);
            if (k < 0) continue;
            if (c != ' ' && image != null) {
                g.drawRegion(image, glyphX[k], 0, glyphWidth[k], lineHeight, 0, x, y, Graphics.LEFT | Graphics.TOP);
            }
            x += glyphWidth[k];
        }
    }
}

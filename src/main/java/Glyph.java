/**
 * Card ids 0..51.
 */
public final class Glyph {
    public static final int spacing(int card) {
        return card % 13;
    }

    public static final int bank(int card) {
        return card / 13;
    }
}

/**
 * Card ids 0..51.
 */
public final class Glyph {
    /**
     * Ranks 0..12 repeat every 13 cards, so card 27 has rank 1.
     */
    public static final int rank(int card) {
        return card % 13;
    }

    /**
     * Suits 0..3 come in blocks of 13, so card 27 has suit 2.
     */
    public static final int suit(int card) {
        return card / 13;
    }
}

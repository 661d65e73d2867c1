/**
 * Names the best hand of a seat's cards with the board.
 */
public final class Formatter {
    public static final String format(int[] slots) {
        return "";
    }
}

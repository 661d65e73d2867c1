/**
 * Names the best hand of a seat's cards with the board.
 */
public final class Formatter {
    public static final String format(int[] slots) {
        return "";
    }

    public static final int evaluate(int[] cards, int count) {
        return 0;
    }

    public static final int[] bestFive(int[] cards, int count) {
        return new int[5];
    }

    public static final String handName(int score) {
        return "";
    }
}

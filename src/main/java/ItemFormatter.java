/**
 * Text of the best hand held so far, for the stats screen.
 */
public final class ItemFormatter {
    public static final String formatItems(int[] items) {
        return "";
    }
}

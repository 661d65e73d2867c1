/**
 * The best hand held so far, as saved in record 3.
 */
public final class Inventory {
    public static final int[] fromArray(int[] raw) {
        return raw;
    }
}

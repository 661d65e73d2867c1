package emux;

/**
 * Stand-in for the porting library's StringBuffer helper: only the member the game calls.
 */
public final class StringBufferCompat {
    public static StringBuffer deleteCharAt(StringBuffer sb, int index) {
        return sb.deleteCharAt(index);
    }
}

/**
 * The course of a hand, driven by sessionState.
 */
public final class Session {
    public static int sessionState;
    public static int[][] playerSlots = new int[8][];
    public static boolean hideHud;
    public static int lastRewardType;
    public static int lastRewardValue;

    public static final void startSession() {
    }

    public static final int getItemCount(int place) {
        return 0;
    }
}

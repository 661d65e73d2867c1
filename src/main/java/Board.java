/**
 * The table: eight seats and the state of the hand that the drawing code reads.
 */
public final class Board {
    public static Unit[] units = new Unit[8];
    public static int selectedUnit;
    public static int selectedType;
    public static int moveCount;
    public static int turnCount;

    static {
        for (int i = 0; i < units.length; i++) {
            units[i] = new Unit(i);
        }
    }

    public static final int focusedUnit() {
        return 0;
    }

    public static final boolean isFriendly(int id) {
        return false;
    }

    public static final int getPlayerCount() {
        return 0;
    }

    public static final boolean isActive(int id) {
        return false;
    }

    public static final int[] getCounts() {
        return new int[] { 0 };
    }

    public static final int getGold() {
        return 0;
    }

    public static final String unitName(int id) {
        return "";
    }
}

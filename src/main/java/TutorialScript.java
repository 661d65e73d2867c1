/**
 * Seats that joined an online table and wait for the next hand.
 */
public final class TutorialScript {
    public static final boolean isAvailable(int seat) {
        return GameData.tutorial.containsKey(new Integer(seat));
    }
}

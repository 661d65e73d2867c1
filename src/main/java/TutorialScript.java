/**
 * Seats that joined an online table and wait for the next hand.
 */
public final class TutorialScript {
    public static final boolean isWaiting(int seat) {
        return GameData.waitingSeats.containsKey(new Integer(seat));
    }
}

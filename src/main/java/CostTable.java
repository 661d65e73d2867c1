/**
 * Stakes, one entry per size (GameMidlet.settings[2]; the last one is the bracelet event).
 * A cash table takes a buy-in from maxBuyIns / 5 to maxBuyIns, 20 to 100 big blinds.
 */
public final class CostTable {
    /** Cash game maximum buy-in. */
    public static final int[] maxBuyIns = { 1000, 2000, 5000 };
    /** Cash game big blind; the small blind is half of it. */
    public static final int[] bigBlinds = { 10, 20, 50 };
    /** Cash game blinds, small/big. */
    public static final String[] blindNames = { "5/10", "10/20", "25/50" };
    /** Tournament buy-in, limit and pot limit. */
    public static final int[] buyIns = { 100, 500, 1000 };
    /** Tournament buy-in, no limit. */
    public static final int[] noLimitBuyIns = { 200, 1000, 2000 };
    /** Tournament big blind by level (Board.blindLevel), for a start of 1000 chips a seat. */
    public static final int[] levelBigBlinds = { 20, 40, 60, 100, 150, 200, 300, 400, 600, 800, 1200, 1600, 2400, 3200 };

    /**
     * Tournament prize for place 1..3: the buy-ins of all seats (settings[3] opponents and the
     * player), all to the winner at 2 or 3 seats, 65/35 at 4 to 6, 50/30/20 at 7 or 8; 0 when
     * the place is not paid.
     */
    public static final int prize(int place) {
        int[] settings = GameMidlet.settings;
        int seats = settings[3] + 1;
        int pool = (settings[1] == 2 ? noLimitBuyIns : buyIns)[settings[2]] * seats;
        int second = seats > 6 ? pool * 30 / 100 : seats > 3 ? pool * 35 / 100 : 0;
        int third = seats > 6 ? pool * 20 / 100 : 0;
        if (place == 1) return pool - second - third;
        if (place == 2) return second;
        if (place == 3) return third;
        return 0;
    }
}

import javax.microedition.lcdui.Image;

/**
 * One seat at the table: its player's chips, the chips bet in this betting round, the last action
 * and, for the player's seat, the choices shown in the footer.
 */
public final class Unit {
    /**
     * Time to act at an online table, in ms.
     */
    public static int timeLimit = 30000;

    public int unitId;
    public int posX;
    public int posY;
    public int facing;
    /**
     * GameScreen.seatImages[character]: normal, cursor, folded.
     */
    public Image[] sprites;
    public int character;
    /**
     * An empty seat.
     */
    public boolean hidden = true;
    public boolean noLabel;
    /**
     * Chips in front of the player, not counting the bet of this round.
     */
    public int stack;
    /**
     * Chips bet in this betting round.
     */
    public int roundBet;
    public int chipX;
    public int chipY;
    /**
     * Last action: -1 none, 0 check, 1 call, 2 fold, 3 bet, 4 raise, 5 all in, 6 small blind,
     * 7 big blind. amount is the bet of a bet or raise.
     */
    public int state = -1;
    public int amount;
    public long actionTime;
    public int labelAnim;
    /**
     * The player's choices: check or call, bet or raise, fold; or the hand panel while expanded.
     */
    public String[] lines = { "", "", "" };
    public int row;
    /**
     * 3 (pot limit) or 4 (no limit) while the amount of row 1 can be moved.
     */
    public int effect;
    public boolean expanded;
    public boolean locked = true;
    public long turnStart;

    public Unit(int id) {
        unitId = id;
    }

    public final void moveTo(int x, int y) {
        posX = x;
        posY = y;
    }

    /**
     * The name of the last action (lang.dat 150..157), "" for none.
     */
    public final String getName(boolean shortName) {
        if (state < 0 || state > 7) return "";
        return TextTable.text(150 + state);
    }

    /**
     * Puts chips of the stack into this round's bet (all that is left at most) and returns them.
     */
    public final int bet(int chips) {
        chips = Math.min(chips, stack);
        stack -= chips;
        roundBet += chips;
        Board.paid[unitId] += chips;
        return chips;
    }
}

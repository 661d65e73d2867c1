/**
 * Text of the best hand held so far, for the stats screen.
 */
public final class ItemFormatter {
    private static final String[] RANKS = { "2", "3", "4", "5", "6", "7", "8", "9", "10", "J", "Q", "K", "A" };

    /**
     * The hand's name, then its five ranks in score order: "Full House\nK K K 7 7".
     */
    public static final String formatItems(int[] hand) {
        int[] cards = new int[5];
        System.arraycopy(hand, 1, cards, 0, 5);
        cards = Formatter.bestFive(cards, 5);
        StringBuffer sb = new StringBuffer(Formatter.handName(hand[0])).append('\n');
        for (int i = 0; i < 5; i++) {
            if (i > 0) sb.append(' ');
            sb.append(RANKS[Glyph.rank(cards[i])]);
        }
        return sb.toString();
    }
}

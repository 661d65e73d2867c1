/**
 * The best hand held so far, as saved in record 3: {score, card 1..5, 0, 0}, score -1 for none.
 */
public final class Inventory {
    /**
     * The record as GameData.bestHand takes it; a record that is not a hand of five distinct cards
     * with its own score reads as none.
     */
    public static final int[] fromArray(int[] raw) {
        int[] hand = new int[8];
        hand[0] = -1;
        if (raw == null || raw.length != 8 || raw[0] == -1) return hand;
        int[] cards = new int[5];
        for (int i = 0; i < 5; i++) {
            cards[i] = raw[i + 1];
            if (cards[i] < 0 || cards[i] > 51) return hand;
            for (int j = 0; j < i; j++) {
                if (cards[j] == cards[i]) return hand;
            }
        }
        if (Formatter.evaluate(cards, 5) != raw[0]) return hand;
        System.arraycopy(raw, 0, hand, 0, 6);
        return hand;
    }
}

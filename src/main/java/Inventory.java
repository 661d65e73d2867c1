/**
 * The best hand held so far, as saved in record 3: {score, card 1..5, 0, 0}, score -1 for none.
 */
public final class Inventory {
    /**
     * The record as GameData.items takes it; a record that is not a hand of five distinct cards
     * with its own score reads as none.
     */
    public static final int[] fromArray(int[] raw) {
        int[] items = new int[8];
        items[0] = -1;
        if (raw == null || raw.length != 8 || raw[0] == -1) return items;
        int[] cards = new int[5];
        for (int i = 0; i < 5; i++) {
            cards[i] = raw[i + 1];
            if (cards[i] < 0 || cards[i] > 51) return items;
            for (int j = 0; j < i; j++) {
                if (cards[j] == cards[i]) return items;
            }
        }
        if (Formatter.evaluate(cards, 5) != raw[0]) return items;
        System.arraycopy(raw, 0, items, 0, 6);
        return items;
    }
}

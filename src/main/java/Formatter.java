/**
 * Poker hand values. A score is the category (0 high card .. 8 straight flush) in bits 20..23
 * and the ranks of the five cards in the order that breaks ties, 4 bits each, highest first:
 * the larger groups first, then higher ranks (K K K 7 7, the wheel as 5 4 3 2 A). Higher wins,
 * equal splits.
 */
public final class Formatter {
    /**
     * Name of the best hand of a seat's cards {dealt, card 1, card 2} with the board.
     */
    public static final String format(int[] seatCards) {
        return format(seatCards, Board.getBoardCards());
    }

    /**
     * The same with the board given as {n, board card 1..n}.
     */
    static final String format(int[] seatCards, int[] board) {
        int[] cards = new int[7];
        int n = 0;
        for (int i = 1; i < 3; i++) {
            if (seatCards[i] >= 0) cards[n++] = seatCards[i];
        }
        for (int i = 1; i <= board[0]; i++) {
            cards[n++] = board[i];
        }
        if (n == 0) return "";
        return handName(evaluate(cards, n));
    }

    public static final int evaluate(int[] cards, int count) {
        return best(cards, count, new int[5]);
    }

    /**
     * The five cards of the best hand in score order (-1 for missing cards when count < 5).
     */
    public static final int[] bestFive(int[] cards, int count) {
        int[] out = { -1, -1, -1, -1, -1 };
        best(cards, count, out);
        return out;
    }

    public static final String handName(int score) {
        return TextTable.text(141 + (score >> 20));
    }

    // Tries every choice of min(count, 5) of the first count cards.
    private static final int best(int[] cards, int count, int[] out) {
        int size = count < 5 ? count : 5;
        int[] hand = new int[7];
        int best = -1;
        for (int mask = 0; mask < 1 << count; mask++) {
            int n = 0;
            for (int i = 0; i < count; i++) {
                if ((mask >> i & 1) != 0) hand[n++] = cards[i];
            }
            if (n != size) continue;
            int s = score(hand, n);
            if (s > best) {
                best = s;
                System.arraycopy(hand, 0, out, 0, n);
            }
        }
        return best;
    }

    // Scores the first n (1..5) cards of hand and puts them in score order.
    private static final int score(int[] hand, int n) {
        int[] counts = new int[13];
        for (int i = 0; i < n; i++) {
            counts[Glyph.rank(hand[i])]++;
        }
        for (int i = 1; i < n; i++) {
            int c = hand[i];
            int j = i;
            for (; j > 0 && key(hand[j - 1], counts) < key(c, counts); j--) {
                hand[j] = hand[j - 1];
            }
            hand[j] = c;
        }
        int first = counts[Glyph.rank(hand[0])];
        int second = n > first ? counts[Glyph.rank(hand[first])] : 0;
        int category = 0;
        if (first == 4) category = 7;
        else if (first == 3) category = second == 2 ? 6 : 3;
        else if (first == 2) category = second == 2 ? 2 : 1;
        else if (n == 5) {
            boolean flush = true;
            for (int i = 1; i < 5; i++) {
                if (Glyph.suit(hand[i]) != Glyph.suit(hand[0])) flush = false;
            }
            boolean straight = Glyph.rank(hand[0]) - Glyph.rank(hand[4]) == 4;
            if (Glyph.rank(hand[0]) == 12 && Glyph.rank(hand[1]) == 3) {
                // The wheel: the ace plays low.
                int ace = hand[0];
                System.arraycopy(hand, 1, hand, 0, 4);
                hand[4] = ace;
                straight = true;
            }
            if (straight) category = flush ? 8 : 4;
            else if (flush) category = 5;
        }
        int s = category;
        for (int i = 0; i < 5; i++) {
            s = s << 4 | (i < n ? Glyph.rank(hand[i]) : 0);
        }
        return s;
    }

    private static final int key(int card, int[] counts) {
        return counts[Glyph.rank(card)] << 4 | Glyph.rank(card);
    }
}

/*
 * Checks the hand evaluator. Formatter.evaluate gives a score whose category sits in the bits from
 * 20 up, and a better hand always scores higher. bestFive returns the five cards that make the
 * best hand, and format and handName name hands with entries of the text table, which is loaded
 * once before the tests. Cards are written as a rank letter and a suit letter and turned into suit
 * times 13 plus rank, which Glyph.rank and Glyph.suit read back. The last test checks that
 * Inventory.fromArray keeps a saved best hand only when its score matches its cards, and puts -1
 * in the first slot otherwise.
 */
import static org.junit.Assert.*;

import java.io.DataInputStream;
import org.junit.BeforeClass;
import org.junit.Test;

public class FormatterTest {
    /**
     * Runs before any test, because the name checks compare results with entries of the loaded
     * table.
     */
    @BeforeClass
    public static void loadText() throws Exception {
        TextTable.load(new DataInputStream(FormatterTest.class.getResourceAsStream("/lang.dat")));
    }

    // "Ah Kd 7c": rank 23456789TJQKA, suit h s d c (suit * 13 + rank).
    static int[] cards(String s) {
        String[] t = s.split(" ");
        int[] c = new int[t.length];
        for (int i = 0; i < t.length; i++) {
            // For example, "Kd" gives 2 * 13 + 11 = 37, so valid cards run from 0 to 51; a letter
            // outside the two strings makes indexOf return -1.
            c[i] = "hsdc".indexOf(t[i].charAt(1)) * 13 + "23456789TJQKA".indexOf(t[i].charAt(0));
        }
        return c;
    }

    static int score(String s) {
        int[] c = cards(s);
        return Formatter.evaluate(c, c.length);
    }

    static String five(String s) {
        int[] c = cards(s);
        int[] b = Formatter.bestFive(c, c.length);
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < 5; i++) {
            sb.append(i > 0 ? " " : "").append("23456789TJQKA".charAt(Glyph.rank(b[i]))).append("hsdc".charAt(Glyph.suit(b[i])));
        }
        return sb.toString();
    }

    @Test
    public void categoriesRankInOrder() {
        String[] hands = {
            "Ah Qd 9c 7s 3h", "9h 9d Kc 7s 3h", "9h 9d 3c 3s Kh", "9h 9d 9c 3s Kh",
            "5h 6d 7c 8s 9h", "2h 7h 9h Jh Kh", "9h 9d 9c 3s 3h", "9h 9d 9c 9s 3h", "5s 6s 7s 8s 9s" };
        int prev = -1;
        for (int i = 0; i < hands.length; i++) {
            int s = score(hands[i]);
            // Category i is read as the score shifted right by 20 bits, so the hands must be
            // listed from high card (0) up to straight flush (8).
            assertEquals(hands[i], i, s >> 20);
            assertTrue(hands[i], s > prev);
            prev = s;
        }
        // The top of one category is below the bottom of the next.
        assertTrue(score("Ah Kd Qc Js 9h") < score("2h 2d 3c 4s 5h"));
        assertTrue(score("Ah Ad Ac Kh Kd") < score("2h 2d 2c 2s 3h"));
    }

    @Test
    public void kickersBreakTiesAndEqualHandsSplit() {
        assertTrue(score("9h 9d Kc 7s 4h") > score("9s 9c Kd 7h 3h"));
        // Two pair compares the top pair first: kings and threes beat queens and jacks despite the
        // ace kicker.
        assertTrue(score("Kh Kd 3c 3s 2h") > score("Qh Qd Jc Js Ah"));
        assertTrue(score("Kh Kd 5c 5s 2h") > score("Ks Kc 4c 4s Ah"));
        assertTrue(score("Kh Kd 5c 5s 3h") > score("Ks Kc 5h 5d 2h"));
        // Full houses compare the three of a kind first, so threes over twos beat twos over aces.
        assertTrue(score("3h 3d 3c 2s 2h") > score("2c 2s 2d Ah Ad"));
        assertTrue(score("Ah Jh 9h 6h 4h") > score("As Js 9s 6s 3s"));
        assertTrue(score("Ah Kd 9c 7s 3h") > score("Ad Kc 9h 6s 5h"));
        assertEquals(score("9h 9d Kc 7s 4h"), score("9s 9c Kd 7h 4d"));
        assertEquals(score("Ah Kh Qh Jh Th"), score("As Ks Qs Js Ts"));
    }

    @Test
    public void wheelIsFiveHighStraight() {
        assertEquals(4, score("Ah 2d 3c 4s 5h") >> 20);
        assertEquals(8, score("Ac 2c 3c 4c 5c") >> 20);
        assertTrue(score("Ah 2d 3c 4s 5h") < score("2h 3d 4c 5s 6h"));
        assertTrue(score("Ah 2d 3c 4s 5h") > score("Ah Ad Kc Qs Jh"));
        assertTrue(score("Ac 2c 3c 4c 5c") > score("Ah Ad Ac As Kh"));
        assertTrue(score("Ah Kd Qc Js Th") > score("Kh Qd Jc Ts 9h"));
        // No straight round the corner.
        assertEquals(0, score("Qh Kd Ac 2s 3h") >> 20);
        // The wheel comes back from the five down, with the ace last.
        assertEquals("5h 4s 3d 2c Ah", five("Ah 2c 3d 4s 5h Kd Kc"));
    }

    @Test
    public void bestFiveOfSeven() {
        // A flush beats the straight in the same seven cards.
        assertEquals(5, score("4h 5h 6d 7h 8c Kh 2h") >> 20);
        assertEquals("Kh 7h 5h 4h 2h", five("4h 5h 6d 7h 8c Kh 2h"));
        // Straight flush over the flush and the straight it holds.
        assertEquals("9h 8h 7h 6h 5h", five("4h 5h 6h 7h 8h 9h Ah"));
        // Three pairs: the top two and the best kicker.
        assertEquals("Kh Kd 8c 8s 7h", five("Kh Kd 8c 8s 3h 3d 7h"));
        // Two trips make a full house of the higher; quads take the best kicker.
        assertEquals("9h 9d 9c 4s 4h", five("4s 4h 4d 9h 9d 9c 2s"));
        assertEquals("7h 7d 7c 7s Ah", five("7h 7d 7c 7s Ah Kd Kc"));
        // The board plays for both: a split.
        assertEquals(score("Ah Kh Qd Jc Ts 2d 3c"), score("Ah Kh Qd Jc Ts 4d 5s"));
    }

    @Test
    public void formatNamesTheSeatHandWithTheBoard() {
        int[] board = new int[6];
        int[] b = cards("Ks 7d 2c Kc 7h");
        System.arraycopy(b, 0, board, 1, 5);
        int[] pocket = cards("Kh 9s");
        // Holds a leading value and then the two pocket cards; board[0] says how many of
        // board[1..5] count, so the name follows the flop, turn and river.
        int[] slots = { 2, pocket[0], pocket[1] };
        board[0] = 0;
        assertEquals(TextTable.text(141), Formatter.format(slots, board));
        board[0] = 3;
        assertEquals(TextTable.text(142), Formatter.format(slots, board));
        board[0] = 4;
        assertEquals(TextTable.text(144), Formatter.format(slots, board));
        board[0] = 5;
        assertEquals(TextTable.text(147), Formatter.format(slots, board));
        // Cards 0 and 13 are the twos of hearts and spades; with no board card they give the same
        // entry, 142, as the flop case above.
        assertEquals(TextTable.text(142), Formatter.format(new int[] { 2, 0, 13 }, new int[] { 0 }));
        assertEquals(TextTable.text(147), Formatter.handName(score("Kh Kd Kc 7s 7h")));
    }

    @Test
    public void savedBestHandIsCheckedAndShown() {
        int[] c = cards("7s Kh 7h Kd Kc");
        // The saved layout is the score, the five cards, and two trailing slots left at 0.
        int[] raw = { Formatter.evaluate(c, 5), c[0], c[1], c[2], c[3], c[4], 0, 0 };
        int[] items = Inventory.fromArray(raw);
        assertArrayEquals(raw, items);
        assertEquals(TextTable.text(147) + "\nK K K 7 7", ItemFormatter.formatItems(items));
        // A score one away from what the cards give is refused.
        raw[0]++;
        assertEquals(-1, Inventory.fromArray(raw)[0]);
        raw[0]--;
        // A repeated card is refused even though the stored score is unchanged.
        raw[2] = raw[1];
        assertEquals(-1, Inventory.fromArray(raw)[0]);
        assertEquals(-1, Inventory.fromArray(new int[8])[0]);
        // Card 52 lies past the last valid card, 51, so the record is refused.
        assertEquals(-1, Inventory.fromArray(new int[] { 0, 52, 1, 2, 3, 4, 0, 0 })[0]);
    }
}

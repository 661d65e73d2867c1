import static org.junit.Assert.*;

import java.io.DataInputStream;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The betting and pot rules of the engine, played on Board and Session without the MIDlet.
 */
public class EngineRulesTest {
    @BeforeClass
    public static void loadText() throws Exception {
        TextTable.load(new DataInputStream(EngineRulesTest.class.getResourceAsStream("/lang.dat")));
    }

    // Seats with chips (-1 empty); each holds two cards, nothing is bet yet.
    static void table(int... stacks) {
        for (int i = 0; i < 8; i++) {
            Unit u = Board.units[i];
            u.hidden = i >= stacks.length || stacks[i] < 0;
            u.stack = u.hidden ? 0 : stacks[i];
            u.roundBet = 0;
            u.state = -1;
            Session.playerCards[i] = u.hidden ? null : new int[] { 2, -1, -1 };
        }
        Board.dealer = -1;
        Board.newHand();
    }

    static int card(String c) {
        return "hsdc".indexOf(c.charAt(1)) * 13 + "23456789TJQKA".indexOf(c.charAt(0));
    }

    static void hand(int seat, String cards) {
        String[] c = cards.split(" ");
        Session.playerCards[seat][1] = card(c[0]);
        Session.playerCards[seat][2] = card(c[1]);
    }

    static void board(String cards) {
        String[] c = cards.split(" ");
        for (int i = 0; i < 5; i++) {
            Board.deck[i] = card(c[i]);
        }
        Board.deckPos = 0;
        Board.getBoardCards()[0] = 0;
        Board.dealBoard(5);
    }

    @Test
    public void sidePotsGoToTheBestHandThatPaidThem() {
        table(0, 0, 0, 0);
        hand(0, "As Ah");
        hand(1, "Ks Qh");
        hand(2, "3s 4h");
        hand(3, "Ac Ad");
        board("2c 7d 9h Jc Kd");
        // Seat 0 is all in for 100, seat 3 folded after 50, seat 1's last 200 nobody called.
        Board.paid = new int[] { 100, 500, 300, 50, 0, 0, 0, 0 };
        Board.units[3].state = 2;
        Board.showdown();
        assertArrayEquals(new int[] { 350, 600, 0, 0, 0, 0, 0, 0 }, Board.won);
        assertTrue(Board.isActive(0) && Board.isActive(1) && !Board.isActive(2) && !Board.isActive(3));
        assertEquals(3, Board.turnCount);

        // The board plays for all: an equal split, the odd chip to the first seat after the dealer.
        board("As Ks Qs Js Ts");
        Board.paid = new int[] { 100, 100, 100, 1, 0, 0, 0, 0 };
        Board.dealer = 1;
        Board.showdown();
        assertArrayEquals(new int[] { 100, 100, 101, 0, 0, 0, 0, 0 }, Board.won);
    }

    @Test
    public void raisesFollowTheBettingMode() {
        // No limit: a raise is at least the last raise, at most all the chips.
        Board.mode = 2;
        Board.bigBlind = 20;
        table(1000, 1000, 200);
        Board.postBlinds();
        Board.startRound(0);
        assertEquals(40, Board.minRaise(0));
        assertEquals(1000, Board.maxRaise(0));
        Board.act(0, 4, 100);
        assertEquals(180, Board.minRaise(1));
        Board.act(1, 4, 150);
        assertEquals(180, Board.units[1].roundBet);
        // An all-in short of a full raise does not change the raise to beat, and the seat that
        // made the last full raise may only call it.
        Board.act(2, 5, 0);
        assertEquals(5, Board.units[2].state);
        assertEquals(200, Board.currentBet);
        assertEquals(280, Board.minRaise(0));
        assertEquals(0, Board.minRaise(1));

        // Pot limit: up to the pot after calling, on top of the bet.
        Board.mode = 1;
        table(1000, 1000, 1000);
        Board.postBlinds();
        Board.startRound(0);
        assertEquals(70, Board.maxRaise(0));
        Board.act(0, 4, 5000);
        assertEquals(70, Board.units[0].roundBet);
        assertEquals(230, Board.maxRaise(1));

        // Limit: fixed sizes, four bets a round, the big bet on the turn.
        Board.mode = 0;
        table(1000, 1000, 1000);
        Board.postBlinds();
        Board.startRound(0);
        assertEquals(40, Board.minRaise(0));
        assertEquals(40, Board.maxRaise(0));
        Board.act(0, 4, 999);
        Board.act(1, 4, 0);
        Board.act(2, 4, 0);
        assertEquals(80, Board.currentBet);
        assertEquals(0, Board.minRaise(0));
        Board.act(0, 4, 100);
        assertEquals(1, Board.units[0].state);
        assertEquals(80, Board.units[0].roundBet);
        Board.collect();
        Board.startRound(2);
        assertEquals(40, Board.minRaise(0));
        assertEquals(40, Board.maxRaise(0));
        Board.act(0, 2, 0);
        assertFalse(Board.holdsCards(0));
        Board.act(1, 3, 10);
        assertEquals(3, Board.units[1].state);
        assertEquals(40, Board.units[1].roundBet);
    }

    @Test
    public void headsUpTheDealerPostsTheSmallBlindAndActsFirst() {
        table(-1, -1, 1000, -1, -1, -1, 1000);
        GameData.currentPlayer = 6;
        GameData.stake = 0;
        GameData.fastForward = true;
        GameData.deltaTime = 100;
        Board.mode = 2;
        Board.dealer = 2;
        Session.newHand();
        assertEquals(6, Board.dealerSeat());
        Unit me = Board.units[6];
        while (Session.sessionState < 6 || Board.selectedUnit != 6) {
            GameData.tick();
        }
        assertEquals(Board.bigBlind / 2, me.roundBet);
        assertEquals(Board.bigBlind, Board.units[2].roundBet);
        assertFalse(me.locked);
        while (Session.sessionState < 8) {
            if (Board.selectedUnit == 6) GameData.pressedKeys = 0x10;
            GameData.tick();
        }
        assertEquals(8, Session.sessionState);
        assertEquals(3, Board.getBoardCards()[0]);
        assertEquals(2, Board.selectedUnit);
    }
}

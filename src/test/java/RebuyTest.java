/*
 * Plays a cash game until the player has no chips, accepts the rebuy and checks the bankroll after
 * each buy-in. A tick rate of 10, fastForward and a 60 s TIMEOUT keep the hands fast enough to
 * finish.
 */
import static org.junit.Assert.*;

import org.junit.Test;

/**
 * A cash player who loses every chip is offered to buy again (29): Yes, a buy-in (8), and the game
 * goes on with the new chips.
 */
public class RebuyTest {
    @Test
    public void bustedPlayerBuysChipsAgain() throws Exception {
        Phone.TIMEOUT = 60000;
        Phone.start("Game-Tick-Rate: 10");
        Phone.toMenu();
        GameData.fastForward = true;
        Turns.custom();
        Phone.waitFor(8);
        // Sixteen WEST presses lower the buy-in to its smallest value, which the wait then checks
        // is 200.
        for (int i = 0; i < 16; i++) {
            Phone.press(Phone.WEST);
        }
        Phone.waitUntil("the smallest buy-in", () -> GameMidlet.purchaseAmount == 200);
        Phone.select(Phone.midlet.selectCommand);
        Phone.waitFor(16);
        Unit me = Board.units[GameData.currentPlayer];
        // Blinds already posted sit in paid, so stack plus paid is the full buy-in; 2000 − 200
        // leaves 1800 in the bank.
        assertEquals(200, me.stack + Board.paid[GameData.currentPlayer]);
        assertEquals(1800, GameMidlet.baseBalance);
        Turns.play("no chips", 2, () -> Phone.midlet.currentState == 29);
        assertEquals(0, me.stack);
        assertEquals(1800, GameData.stats[0]);
        assertEquals(-1, GameData.savedSlot);
        Phone.select(Phone.midlet.upgradeCommand);
        Phone.waitFor(8);
        Phone.select(Phone.midlet.selectCommand);
        Phone.waitFor(16);
        Phone.waitUntil("the new chips", () -> Session.sessionState >= 6);
        assertEquals(200, me.stack + Board.paid[GameData.currentPlayer]);
        // The second buy-in takes another 200: 1800 − 200 = 1600.
        assertEquals(1600, GameMidlet.baseBalance);
    }
}

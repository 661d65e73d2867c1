import static org.junit.Assert.*;

import java.util.Random;

import org.junit.Test;

/**
 * A cash game through the MIDlet: Play seats the opponents, hands are played to the end, the game
 * menu pauses and Continue goes back to the same hand, an exception goes on through screen 21,
 * Quit ends the game.
 */
public class CashGameTest {
    @Test
    public void playsHandsPausesAndQuits() throws Exception {
        Phone.TIMEOUT = 60000;
        Phone.start("Game-Tick-Rate: 10");
        Phone.toMenu();
        GameMidlet.settings[3] = 3;
        GameData.fastForward = true;
        // The same deals in every run: in some, every other seat folds to the player's big blind
        // in the fourth hand, so the first turn after three hands comes after four.
        Board.random = new Random(1);
        Phone.select(Phone.midlet.selectCommand);
        Phone.waitFor(16);
        int p = GameData.currentPlayer;
        Unit me = Board.units[p];
        int seats = 0;
        for (int i = 0; i < 8; i++) {
            if (!Board.units[i].hidden) seats++;
        }
        assertEquals(4, seats);
        Turns.play("three hands", 0, () -> Session.handsPlayed >= 3 && Turns.mine());
        assertEquals(3, GameData.stats[4]);
        // The bankroll follows the chips at the table.
        assertEquals(GameData.stats[0], GameMidlet.baseBalance + me.stack);
        int hand = Session.handsPlayed;

        // The phone hides the game: the game menu; Continue: the same turn.
        Phone.midlet.pauseApp();
        Phone.waitFor(17);
        Phone.select(Phone.midlet.selectCommand);
        Phone.waitFor(16);
        Phone.waitUntil("the same turn", Turns::mine);
        assertEquals(hand, Session.handsPlayed);

        // An exception in the game loop: screen 21, whose Select opens the game menu.
        int[] cards = Session.playerCards[p];
        Session.playerCards[p] = null;
        Phone.press('0');
        Phone.waitFor(21);
        Session.playerCards[p] = cards;
        Phone.select(Phone.midlet.selectCommand);
        Phone.waitFor(17);
        Phone.select(Phone.midlet.selectCommand);
        Phone.waitFor(16);
        Turns.play("the next hand", 0, () -> Session.handsPlayed > hand);

        // Quit from the game menu: the main menu, what was bet in the hand is lost.
        Phone.waitUntil("a turn", Turns::mine);
        int bankroll = GameMidlet.baseBalance + me.stack;
        Phone.select(Phone.midlet.menuCommand);
        Phone.waitFor(17);
        Turns.choose(2);
        Phone.waitFor(0);
        Phone.select(Phone.midlet.upgradeCommand);
        Phone.waitFor(1);
        assertEquals(-1, GameData.savedSlot);
        assertEquals(bankroll, GameData.stats[0]);
    }
}

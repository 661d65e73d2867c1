import static org.junit.Assert.*;

import org.junit.Test;

/**
 * Tournaments through the MIDlet: the buy-in comes out of the bankroll, the end (the player out or
 * alone) shows the place and pays its prize on screen 28, and so does quitting from the game menu.
 */
public class TournamentTest {
    @Test
    public void endsWithThePlaceAndItsPrize() throws Exception {
        Phone.TIMEOUT = 60000;
        Phone.start("Game-Tick-Rate: 10");
        Phone.toMenu();
        GameMidlet.settings[0] = 1;
        GameMidlet.settings[3] = 1;
        GameData.fastForward = true;
        Turns.custom();
        Phone.waitFor(9);
        int buyIn = GameMidlet.purchaseAmount;
        Phone.select(Phone.midlet.selectCommand);
        Phone.waitFor(16);
        assertEquals(2000 - buyIn, GameData.stats[0]);
        for (int i = 0; i < 8; i++) {
            assertEquals(Board.units[i].hidden ? 0 : Session.TOURNAMENT_STACK, Board.units[i].stack + Board.paid[i]);
        }
        Turns.play("the end", 2, () -> Phone.midlet.currentState == 28);
        int place = GameData.rewardType;
        assertTrue(place == 1 || place == 2);
        assertEquals(Board.units[GameData.currentPlayer].stack == 0, place > 1);
        assertEquals(Session.getPrize(place), GameData.rewardValue);
        assertEquals(2000 - buyIn + GameData.rewardValue, GameData.stats[0]);
        assertEquals(place == 1 ? 1 : 0, GameData.stats[3]);
        assertEquals(-1, GameData.savedSlot);

        // Quitting pays the place held now: last of the seats left.
        int bankroll = GameData.stats[0];
        Phone.select(Phone.midlet.selectCommand);
        Turns.custom();
        Phone.waitFor(9);
        Phone.select(Phone.midlet.selectCommand);
        Phone.waitFor(16);
        Phone.waitUntil("a turn", Turns::mine);
        Phone.select(Phone.midlet.menuCommand);
        Phone.waitFor(17);
        Turns.choose(2);
        Phone.waitFor(0);
        Phone.select(Phone.midlet.upgradeCommand);
        Phone.waitFor(28);
        assertEquals(2, GameData.rewardType);
        assertEquals(0, GameData.rewardValue);
        assertEquals(bankroll - buyIn, GameData.stats[0]);
    }
}

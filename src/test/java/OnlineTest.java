import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import com.sun.net.httpserver.HttpServer;

/**
 * The online path through GameMidlet, with the server stand-in on a free local port. Each test
 * starts and ends on the main menu.
 */
public class OnlineTest {
    static HttpServer server;

    @BeforeClass
    public static void start() throws Exception {
        server = TableServer.start(0, null);
        startPhone(server.getAddress().getPort());
    }

    @AfterClass
    public static void stop() {
        server.stop(0);
    }

    static void startPhone(int port) throws Exception {
        String url = "http://127.0.0.1:" + port;
        Phone.start("TABLE-SERVER-URL: " + url + "/tables", "GAME-SERVER-URL: " + url + "/game");
        Phone.toMenu();
    }

    /**
     * Moves the cursor to the row, then Select.
     */
    static void choose(String row) {
        for (int i = 0; i < 10 && !row.equals(GameScreen.getSelectedItem()); i++) {
            int from = GameScreen.selectedIndex;
            Phone.press(Phone.DOWN);
            Phone.waitUntil("the slide", () -> GameScreen.selectedIndex != from && !GameScreen.subMenuOpen);
        }
        assertEquals(row, GameScreen.getSelectedItem());
        Phone.select(Phone.midlet.selectCommand);
    }

    /**
     * Main menu, Play online, Select on the setup (7): the table list is asked for.
     */
    static void askTables() {
        Phone.waitFor(1);
        choose(TextTable.text(29));
        Phone.waitFor(7);
        Phone.select(Phone.midlet.selectCommand);
    }

    /**
     * The player's action whenever it is the player's turn (FIRE: check or call).
     */
    static boolean act() {
        Unit me = Board.units[GameData.currentPlayer];
        if (Board.selectedUnit == GameData.currentPlayer && !me.locked && GameScreen.isBettingRound()) Phone.press(Phone.FIRE);
        return false;
    }

    @Test
    public void playsAtAnOnlineTableAndQuits() throws Exception {
        askTables();
        Phone.waitFor(33);
        assertTrue(GameData.onlineTable);
        assertEquals("3/8", GameData.menuItems[0]);
        assertEquals("8/8", GameData.menuItems[1]);
        assertEquals(2, GameData.tableNameIds[0]);
        Phone.select(Phone.midlet.selectCommand);
        Phone.waitFor(8);
        Phone.select(Phone.midlet.selectCommand);
        Phone.waitFor(16);
        Phone.waitGame(3);
        assertEquals(1, Phone.midlet.selectedLevel);
        assertEquals(3, GameData.currentPlayer);
        assertEquals("Ann", Board.unitName(0));
        assertFalse(Board.units[2].hidden);
        assertTrue(Board.units[4].hidden);
        assertEquals(20000, Unit.timeLimit);
        DataInputStream saved = new DataInputStream(new ByteArrayInputStream(RecordStorage.readRecord("wsopd", 3)));
        saved.readUTF();
        assertEquals(RuleChecker.sessionId, saved.readInt());
        assertTrue(RuleChecker.sessionId >= 100);
        Phone.waitUntil("the server's welcome", () -> ("Welcome, " + GameMidlet.playerName + "!").equals(GameScreen.popupText));

        // Remote seats act from the server, the player acts on each turn (the timer runs),
        // Ivy sits down and waits for the next hand, then plays in it.
        Phone.TIMEOUT = 60000;
        Phone.waitUntil("the player's turn", () -> act() || Board.selectedUnit == 3 && Board.units[3].turnStart > 0 && GameScreen.isBettingRound());
        assertTrue(System.currentTimeMillis() - Board.units[3].turnStart < Unit.timeLimit);
        Phone.waitUntil("Ivy waiting", () -> act() || TutorialScript.isWaiting(4));
        assertEquals("Ivy", RuleChecker.seatNames[4]);
        Phone.waitUntil("Ivy seated", () -> act() || !Board.units[4].hidden && GameData.waitingSeats.isEmpty());

        Phone.select(Phone.midlet.menuCommand);
        Phone.waitFor(17);
        choose(TextTable.text(97));
        Phone.waitFor(0);
        Phone.select(Phone.midlet.upgradeCommand);
        Phone.waitFor(1);
        assertEquals(-1, GameData.savedSlot);
        assertTrue(GameData.waitingSeats.isEmpty());
    }

    @Test
    public void fullTableGoesBackToTheList() {
        askTables();
        Phone.waitFor(33);
        choose("8/8");
        Phone.waitFor(8);
        Phone.select(Phone.midlet.selectCommand);
        Phone.waitFor(36);
        Phone.select(Phone.midlet.selectCommand);
        Phone.waitFor(33);
        Phone.select(Phone.midlet.backCommand);
        Phone.waitFor(7);
        Phone.select(Phone.midlet.backCommand);
        Phone.waitFor(1);
    }
}

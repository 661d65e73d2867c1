/*
 * Runs the online error paths on one MIDlet run whose server URLs point at a port that was free at
 * setup. A test starts an HTTP server on that port only when it needs one, so the first test meets
 * a refused connection. Each test goes from the main menu (1) to an error or table screen and back
 * to 1, because they all share the run.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import java.net.ServerSocket;

import org.junit.BeforeClass;
import org.junit.Test;

import com.sun.net.httpserver.HttpServer;

/**
 * The online error paths: no server, a server message, the server lost during play. Each test
 * starts and ends on the main menu; the stand-in runs only where a test starts it.
 */
public class OnlineErrorTest {
    static int port;

    @BeforeClass
    public static void start() throws Exception {
        // Port 0 asks the system for a free port, and closing the socket leaves it open for
        // TableServer later.
        try (ServerSocket free = new ServerSocket(0)) {
            port = free.getLocalPort();
        }
        OnlineTest.startPhone(port);
    }

    @Test
    public void noServerShowsTheConnectionErrorAndPauseShows30005() {
        OnlineTest.askTables();
        Phone.waitFor(34);
        assertEquals(TextTable.text(9), GameMidlet.lastError);
        assertEquals(30001, RuleChecker.errorCode);
        assertNotNull(RuleChecker.errorText);
        assertEquals(Phone.midlet.backCommand, GameScreen.rightCommand);
        // Pausing while the error is shown changes the code to 30005 but keeps state 34; startApp
        // resumes the run before more keys.
        Phone.midlet.pauseApp();
        assertEquals(30005, RuleChecker.errorCode);
        assertEquals(34, Phone.midlet.currentState);
        Phone.midlet.startApp();
        Phone.select(Phone.midlet.backCommand);
        Phone.waitFor(7);
        Phone.select(Phone.midlet.backCommand);
        Phone.waitFor(1);
    }

    @Test
    public void serverMessageShowsWithSkip() throws Exception {
        // The server's text is shown as lastError, with "Server notice" as fallbackError.
        HttpServer server = TableServer.start(port, "Closed tonight");
        try {
            OnlineTest.askTables();
            Phone.waitFor(34);
            assertEquals("Server notice", GameMidlet.fallbackError);
            assertEquals("Closed tonight", GameMidlet.lastError);
            Phone.select(Phone.midlet.skipCommand);
            Phone.waitFor(7);
            Phone.select(Phone.midlet.backCommand);
            Phone.waitFor(1);
        } finally {
            server.stop(0);
        }
    }

    @Test
    public void serverLostDuringPlayEndsTheGame() throws Exception {
        HttpServer server = TableServer.start(port, null);
        try {
            OnlineTest.askTables();
            Phone.waitFor(33);
            Phone.select(Phone.midlet.selectCommand);
            Phone.waitFor(8);
            Phone.select(Phone.midlet.selectCommand);
            Phone.waitFor(16);
        } finally {
            server.stop(0);
        }
        // The loss is only noticed during play, so the wait is longer. act never returns true; it
        // keeps answering the player's turns so the hand goes on, and only state 35 ends the wait.
        Phone.TIMEOUT = 30000;
        Phone.waitUntil("screen 35", () -> OnlineTest.act() || Phone.midlet.currentState == 35);
        assertEquals(-1, GameData.savedSlot);
        assertEquals(30001, RuleChecker.errorCode);
        Phone.select(Phone.midlet.selectCommand);
        Phone.waitFor(1);
    }
}

/*
 * Checks that the profile kept in file record stores survives a restart, and that a bad marker
 * wipes it. The first JVM enters a name, turns on the second option, sets stats and a best hand,
 * then changes the picture so record 3 is written. It then runs two child JVMs in turn on the same
 * home folder. The "kept" run checks the values and overwrites record 1; the "wiped" run finds the
 * defaults.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.Scanner;

import org.junit.Test;

/**
 * Name, picture, bankroll, stats, best hand and options survive a restart (a second JVM on the
 * same record store files); a store whose marker is wrong is wiped and starts over.
 */
public class SaveTest {
    static final int[] CARDS = { 12, 25, 38, 11, 24 };

    @Test
    public void profileSurvivesARestartAndABadMarkerWipesIt() throws Exception {
        File home = Files.createTempDirectory("phone").toFile();
        // Set before start so the file record stores go into the temporary folder; the child JVMs
        // get the same folder through -Duser.home.
        System.setProperty("user.home", home.getPath());
        Phone.rms = "file";
        Phone.start();
        Phone.toNameEntry();
        // This key gives the name "D", which record 3 and the kept run both check.
        Phone.press('3');
        Phone.select(Phone.midlet.selectCommand);
        Phone.waitFor(12);
        Phone.select(Phone.midlet.selectCommand);
        Phone.waitFor(30);
        Phone.select(Phone.midlet.selectCommand);
        Phone.waitFor(1);
        Phone.moveTo(TextTable.text(34));
        Phone.press(Phone.FIRE);
        Phone.waitFor(2);
        Phone.press(Phone.DOWN);
        // The second toggle, flipped on by OK; sound is already on from the Yes, so both toggles
        // read true after the restart.
        Phone.waitUntil("row 2", () -> GameScreen.selectedIndex == 1);
        Phone.select(Phone.midlet.okCommand);
        Phone.select(Phone.midlet.backCommand);
        Phone.waitFor(1);
        // what the engine keeps after some hands, saved by the next change of picture
        GameData.stats[0] = 1234;
        GameData.stats[4] = 40;
        GameData.stats[9] = 7;
        // The eight ints are the evaluated rank, the five cards, then two zeros, matching the
        // eight read back below.
        GameData.bestHand = new int[] { Formatter.evaluate(CARDS, 5), 12, 25, 38, 11, 24, 0, 0 };
        Phone.moveTo(TextTable.text(32));
        Phone.press(Phone.FIRE);
        Phone.waitFor(10);
        Phone.moveTo(TextTable.text(61));
        Phone.press(Phone.FIRE);
        Phone.waitFor(12);
        Phone.press(Phone.EAST);
        Phone.select(Phone.midlet.selectCommand);
        Phone.waitFor(10);
        byte[] rec = RecordStorage.readRecord("wsopd", 3);
        // The reads below cover the first 95 of the 140 bytes: 3 for the UTF "D", 4 for the
        // skipped int, 56 for 14 stats and 32 for the best hand.
        assertEquals(140, rec.length);
        DataInputStream in = new DataInputStream(new ByteArrayInputStream(rec));
        assertEquals("D", in.readUTF());
        in.readInt();
        for (int i = 0; i < 14; i++) assertEquals(GameData.stats[i], in.readInt());
        for (int i = 0; i < 8; i++) assertEquals(GameData.bestHand[i], in.readInt());
        // Ends this run before the child JVMs open the same files.
        Phone.midlet.destroyApp(true);
        restart(home, "kept");
        restart(home, "wiped");
    }

    /**
     * Runs main of this class with the same java binary and class path, with stderr merged into
     * stdout; a non-zero exit fails, with the child's output as the message.
     */
    static void restart(File home, String expect) throws Exception {
        Process p = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-Djava.awt.headless=true",
                "-Duser.home=" + home, "-cp", System.getProperty("java.class.path"), "SaveTest", expect).redirectErrorStream(true).start();
        // The \A delimiter makes the whole output a single token.
        String out = new Scanner(p.getInputStream()).useDelimiter("\\A").next();
        assertEquals(out, 0, p.waitFor());
    }

    /** The restart: "kept" finds the profile, then spoils the marker; "wiped" finds a new one. */
    public static void main(String[] args) {
        // Any failure, assertions included, prints its trace and exits with 1, which restart
        // reports.
        try {
            Phone.rms = "file";
            Phone.start();
            Phone.waitFor(15);
            // Yes to sound, then FIRE past the logo. With a profile kept the run reaches the menu
            // (1); on a wiped store it stops at name entry (11).
            Phone.select(Phone.midlet.upgradeCommand);
            Phone.waitGame(1);
            Phone.press(Phone.FIRE);
            if (args[0].equals("kept")) {
                Phone.waitFor(1);
                assertEquals("D", GameMidlet.playerName);
                assertEquals(1, GameData.stats[1]);
                assertEquals(1234, GameData.stats[0]);
                assertEquals(40, GameData.stats[4]);
                assertEquals(7, GameData.stats[9]);
                assertEquals(Formatter.evaluate(CARDS, 5), GameData.bestHand[0]);
                assertArrayEquals(new boolean[] { true, true }, GameMidlet.toggleOptions);
                // Overwrites the marker record so that the next start sees a wrong marker.
                RecordStorage.writeRecord("wsopd", 1, new byte[] { 1, 1, 1, 0 });
            } else {
                Phone.waitFor(11);
                assertEquals("guest", GameMidlet.playerName);
                assertEquals(-1, GameData.stats[1]);
                assertEquals(2000, GameData.stats[0]);
                // Record 2 was wiped too, so the second toggle is back to off.
                assertEquals(false, GameMidlet.toggleOptions[1]);
                assertNull(RecordStorage.readRecord("wsopd", 3));
            }
            // The exit code is the only result restart reads.
            System.exit(0);
        } catch (Throwable t) {
            t.printStackTrace();
            System.exit(1);
        }
    }
}

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Command;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Test harness: runs GameMidlet in MicroEmulator's Headless runner in this JVM (no window, RMS in
 * memory, the game's classes from the test classpath, so tests read and set their statics) and
 * presses keys the way the device sends them. Surefire forks one JVM per test class: one class =
 * one MIDlet run.
 *
 * <pre>
 * Phone.start();                          // JAD = the build's holdem.jad
 * Phone.start("JAD_SK_PLACEMENT: 1");    // holdem.jad with this line in place of its own
 * Phone.startJad("holdem-demo.jad", "Glu-Demo-Max-Activation-Count: 1"); // another JAD of the build
 * Phone.waitFor(15);                      // GameMidlet.currentState == 15, else AssertionError
 * Phone.press(Phone.LEFT);                // keyPressed + keyReleased through the Display
 * Phone.select(Phone.midlet.selectCommand); // the soft key showing that command
 * Phone.moveTo(TextTable.text(97));      // DOWN until the menu row reads that
 * Phone.waitGame(4);                      // GameScreen.gameState == 4
 * Phone.waitUntil("a hand", () -> Session.sessionState == 2);
 * Phone.toMenu();                         // 15 -> intro -> logo -> name -> picture -> main menu (1)
 * Phone.midlet.pauseApp(); Phone.midlet.startApp();
 * </pre>
 * Painting works headless (GameScreen.render runs on each repaint). Waits give up after TIMEOUT ms
 * and print every thread's stack to stderr.
 */
public final class Phone {
    public static final int LEFT = -6, RIGHT = -7, UP = -1, DOWN = -2, WEST = -3, EAST = -4, FIRE = -5, CLEAR = -8, STAR = 42, POUND = 35;
    public static long TIMEOUT = 8000;
    /** MicroEmulator's record stores: "memory", or "file" (kept under user.home across runs). */
    public static String rms = "memory";
    public static GameMidlet midlet;

    public static void start(String... jadLines) throws Exception {
        startJad("holdem.jad", jadLines);
    }

    /**
     * jad: a JAD of the build folder (beside classes/; null for none); lines "Key: value" replace
     * or add entries.
     */
    public static void startJad(String jad, String... lines) throws Exception {
        File buildDir = new File(GameMidlet.class.getProtectionDomain().getCodeSource().getLocation().toURI()).getParentFile();
        List<String> props = new ArrayList<>();
        if (jad != null) props.addAll(Files.readAllLines(new File(buildDir, jad).toPath()));
        for (String line : lines) {
            String key = line.substring(0, line.indexOf(':') + 1);
            props.removeIf(p -> p.startsWith(key));
            props.add(line);
        }
        File file = File.createTempFile("phone", ".jad");
        file.deleteOnExit();
        Files.write(file.toPath(), props);
        List<String> args = new ArrayList<>(Arrays.asList("--rms", rms, "--appclassloader", "system", "GameMidlet", "--propertiesjad", file.getPath()));
        Thread t = new Thread(() -> Headless.main(args.toArray(new String[0])), "headless");
        t.setDaemon(true);
        t.start();
        waitUntil("the MIDlet", () -> MIDletBridge.getCurrentMIDlet() instanceof GameMidlet);
        midlet = (GameMidlet) MIDletBridge.getCurrentMIDlet();
    }

    public static void press(int key) {
        MIDletBridge.getMIDletAccess(midlet).getDisplayAccess().keyPressed(key);
        MIDletBridge.getMIDletAccess(midlet).getDisplayAccess().keyReleased(key);
    }

    public static void waitFor(int state) {
        waitUntil("state " + state, () -> midlet.currentState == state);
    }

    public static void waitGame(int gameState) {
        waitUntil("gameState " + gameState, () -> GameScreen.gameState == gameState);
    }

    public static void waitUntil(String what, BooleanSupplier cond) {
        long end = System.currentTimeMillis() + TIMEOUT;
        while (!cond.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                Thread.getAllStackTraces().forEach((th, st) -> System.err.println(th + " " + Arrays.toString(st).replace(", ", "\n  ")));
                throw new AssertionError("waited for " + what + "; currentState " + (midlet == null ? -1 : midlet.currentState) + ", gameState " + GameScreen.gameState);
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** From the start to the name entry (11): Yes to the sound question, the logo skipped. */
    public static void toNameEntry() {
        waitFor(15);
        select(midlet.upgradeCommand);
        waitGame(1);
        press(FIRE);
        waitFor(11);
    }

    /**
     * From the start to the main menu: sound Yes, the intro, a key on the logo, Select on the name
     * entry, and on a first run the first picture and the notice after it.
     */
    public static void toMenu() {
        toNameEntry();
        select(midlet.selectCommand);
        waitUntil("picture or menu", () -> midlet.currentState == 12 || midlet.currentState == 1);
        if (midlet.currentState == 12) {
            select(midlet.selectCommand);
            waitFor(30);
            select(midlet.selectCommand);
        }
        waitFor(1);
    }

    /** Moves the menu cursor down to the row that reads label, one slide at a time. */
    public static void moveTo(String label) {
        for (int i = 0; i < 12 && !label.equals(GameScreen.getSelectedItem()); i++) {
            int from = GameScreen.selectedIndex;
            waitUntil("the slide's end", () -> !GameScreen.subMenuOpen);
            press(DOWN);
            waitUntil("the cursor", () -> GameScreen.selectedIndex != from);
        }
        waitUntil(label, () -> label.equals(GameScreen.getSelectedItem()));
    }

    /** Presses the soft key that shows command c, once one does. */
    public static void select(Command c) {
        waitUntil("command " + c.getLabel(), () -> GameScreen.leftCommand == c || GameScreen.rightCommand == c);
        press(GameScreen.leftCommand == c ? LEFT : RIGHT);
    }
}

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.Scanner;

import org.junit.Test;

/**
 * Demo mode: a game uses up one start, and the count is kept across a restart (a second JVM on
 * the same record store files).
 */
public class DemoCountTest {
    static final String ONE = "Glu-Demo-Max-Activation-Count: 1";

    @Test
    public void aGameUsesAStartAndARestartKeepsIt() throws Exception {
        File home = Files.createTempDirectory("phone").toFile();
        System.setProperty("user.home", home.getPath());
        Phone.rms = "file";
        Phone.startJad("holdem-demo.jad", ONE);
        Phone.toMenu();
        Phone.select(Phone.midlet.selectCommand);
        Phone.waitFor(40);
        assertTrue(String.join(" ", GameScreen.menuItems).contains("demo: 1."));
        Phone.select(Phone.midlet.selectCommand);
        Phone.waitFor(16);
        assertEquals(0, GameMidlet.demoActivationsLeft);
        Phone.midlet.destroyApp(true);
        Process restart = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-Djava.awt.headless=true",
                "-Duser.home=" + home, "-cp", System.getProperty("java.class.path"), "DemoCountTest").redirectErrorStream(true).start();
        String out = new Scanner(restart.getInputStream()).useDelimiter("\\A").next();
        assertEquals(out, 0, restart.waitFor());
    }

    /** The restart: no start left, so Play shows the expiry screen. */
    public static void main(String[] args) {
        try {
            Phone.rms = "file";
            Phone.startJad("holdem-demo.jad", ONE);
            Phone.toMenu();
            assertEquals(0, GameMidlet.demoActivationsLeft);
            Phone.select(Phone.midlet.selectCommand);
            Phone.waitFor(39);
            System.exit(0);
        } catch (Throwable t) {
            t.printStackTrace();
            System.exit(1);
        }
    }
}

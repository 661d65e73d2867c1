/*
 * Plays one game in a demo build that has a single start, quits to the main menu and presses Play
 * again. With no start left, the expiry screen appears. The emulator's messages are collected so
 * the platform request for the demo URL can be seen. The MIDlet's end is detected once the bridge
 * stops reporting this MIDlet as current.
 */
import static org.junit.Assert.assertTrue;

import java.util.Vector;

import org.junit.Test;
import org.microemu.MIDletBridge;
import org.microemu.app.ui.Message;

/**
 * Demo mode with no start left: Play shows the expiry screen, whose Select asks the platform to
 * open the demo URL and ends the MIDlet.
 */
public class DemoExpiryTest {
    @Test
    public void expirySelectOpensTheUrlAndEnds() throws Exception {
        Vector<String> messages = new Vector<>();
        // Registered before the MIDlet starts, so messages raised at any point in the run are
        // kept; only their text is stored.
        Message.addListener((level, title, text, e) -> messages.add(text));
        Phone.startJad("holdem-demo.jad", "Glu-Demo-Max-Activation-Count: 1");
        Phone.toMenu();
        Phone.select(Phone.midlet.selectCommand);
        Phone.waitFor(40);
        Phone.select(Phone.midlet.selectCommand);
        Phone.waitFor(16);
        Phone.select(Phone.midlet.menuCommand);
        Phone.waitFor(17);
        // Picks the game menu entry by its text, entry 97, instead of by row; its Select leads to
        // screen 0.
        Phone.moveTo(TextTable.text(97));
        Phone.select(Phone.midlet.selectCommand);
        Phone.waitFor(0);
        Phone.select(Phone.midlet.upgradeCommand);
        Phone.waitFor(1);
        Phone.select(Phone.midlet.selectCommand);
        Phone.waitFor(39);
        Phone.select(Phone.midlet.selectCommand);
        Phone.waitUntil("the URL request", () -> messages.toString().contains("URL: " + GameMidlet.demoUrl));
        assertTrue(GameMidlet.demoUrl.startsWith("http://127.0.0.1:"));
        Phone.waitUntil("the MIDlet's end", () -> MIDletBridge.getCurrentMIDlet() != Phone.midlet);
    }
}

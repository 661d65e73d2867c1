import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.microemu.MIDletBridge;

/**
 * The main menu wraps; Exit asks first (No returns), Yes shows the goodbye and the MIDlet ends
 * 5 s later by itself.
 */
public class MainMenuTest {
    @Test
    public void rowsWrapAndExitAsksThenEnds() throws Exception {
        Phone.start();
        Phone.toMenu();
        assertEquals("guest", GameMidlet.playerName);
        Phone.press(Phone.UP);
        Phone.waitUntil("the last row", () -> TextTable.text(37).equals(GameScreen.getSelectedItem()));
        Phone.waitUntil("the slide's end", () -> !GameScreen.subMenuOpen);
        Phone.press(Phone.DOWN);
        Phone.waitUntil("the first row", () -> TextTable.text(28).equals(GameScreen.getSelectedItem()));
        Phone.select(Phone.midlet.startCommand);
        Phone.waitFor(0);
        assertEquals(TextTable.text(37) + " ?", GameScreen.titleText);
        assertArrayEquals(new String[] { TextTable.text(27), TextTable.text(26) }, GameScreen.menuItems);
        Phone.select(Phone.midlet.selectCommand);
        Phone.waitFor(1);
        Phone.moveTo(TextTable.text(37));
        Phone.press(Phone.FIRE);
        Phone.waitFor(0);
        Phone.moveTo(TextTable.text(26));
        Phone.select(Phone.midlet.selectCommand);
        Phone.waitFor(31);
        // the sound was switched on at the start, and record 2 keeps it: text 193
        assertEquals(1, RecordStorage.getFlag(2));
        assertEquals(TextTable.text(193), String.join(" ", GameScreen.menuItems));
        Thread.sleep(Math.max(0, GameMidlet.stateTimeMillis + 4000 - System.currentTimeMillis()));
        assertEquals(Phone.midlet, MIDletBridge.getCurrentMIDlet());
        Phone.waitUntil("the end", () -> MIDletBridge.getCurrentMIDlet() != Phone.midlet);
    }
}

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * A first run: the name typed by multi-tap (a pause starts a new letter, clear deletes and the
 * next key starts a new letter, 8 letters at most), the picture chooser with the characters'
 * names, the welcome screen, the main menu.
 */
public class FirstRunTest {
    /** Waits until the screen shows text (key events arrive on the emulator's thread). */
    static void shows(String text) {
        Phone.waitUntil(text, () -> {
            String[] lines = GameScreen.menuItems;
            return lines[Phone.midlet.currentState == 11 ? lines.length - 1 : 0].equals(text);
        });
    }

    @Test
    public void nameAndPictureLeadToTheMainMenu() throws Exception {
        Phone.start();
        Phone.toNameEntry();
        String[] want = { "C", "CA", "CABZ" };
        String[] keys = { "222", "2", "229999" };
        for (int i = 0; i < 3; i++) {
            if (i > 0) Thread.sleep(1100);
            for (char k : keys[i].toCharArray()) Phone.press(k);
            shows(want[i]);
        }
        Phone.press(Phone.CLEAR);
        Phone.press(Phone.WEST);
        shows("CA");
        Phone.press('9');
        shows("CAW");
        Phone.press(Phone.CLEAR);
        shows("CA");
        Thread.sleep(1100);
        for (char k : "3456789234".toCharArray()) Phone.press(k);
        shows("CADGJMPT");
        Thread.sleep(300);
        shows("CADGJMPT");
        Phone.select(Phone.midlet.selectCommand);
        Phone.waitFor(12);
        assertEquals("CADGJMPT", GameMidlet.playerName);
        shows(TextTable.levelNames[0]);
        Phone.press(Phone.WEST);
        shows(TextTable.levelNames[9]);
        Phone.press(Phone.EAST);
        Phone.press(Phone.EAST);
        shows(TextTable.levelNames[1]);
        assertTrue(GameScreen.headerImage != null);
        Phone.select(Phone.midlet.selectCommand);
        Phone.waitFor(30);
        assertEquals(1, GameData.stats[1]);
        Phone.select(Phone.midlet.selectCommand);
        Phone.waitFor(1);
        assertEquals(TextTable.text(28), GameScreen.getSelectedItem());
    }
}

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Test;

/**
 * Options: OK flips the chosen toggle and saves record 2 (one byte per toggle, then the
 * settings); Back returns to the main menu, or to the game menu during a game.
 */
public class OptionsTest {
    @Test
    public void okFlipsAndSavesBackReturns() throws Exception {
        Phone.start();
        Phone.toMenu();
        Phone.moveTo(TextTable.text(34));
        Phone.press(Phone.FIRE);
        Phone.waitFor(2);
        assertArrayEquals(new String[] { TextTable.optionLabelsOn[0], TextTable.optionLabelsOff[1] }, GameScreen.menuItems);
        Phone.select(Phone.midlet.okCommand);
        Phone.waitUntil("sound off", () -> GameScreen.menuItems[0].equals(TextTable.optionLabelsOff[0]));
        Phone.moveTo(TextTable.optionLabelsOff[1]);
        Phone.select(Phone.midlet.okCommand);
        Phone.waitUntil("vibration on", () -> GameScreen.menuItems[1].equals(TextTable.optionLabelsOn[1]));
        byte[] rec = RecordStorage.readRecord("wsopd", 2);
        assertEquals(22, rec.length);
        assertEquals(0, rec[0]);
        assertEquals(1, rec[1]);
        Phone.select(Phone.midlet.backCommand);
        Phone.waitFor(1);
        Phone.moveTo(TextTable.text(28));
        Phone.press(Phone.FIRE);
        Phone.waitFor(16);
        Phone.select(Phone.midlet.menuCommand);
        Phone.waitFor(17);
        Phone.moveTo(TextTable.text(34));
        Phone.press(Phone.FIRE);
        Phone.waitFor(2);
        Phone.select(Phone.midlet.backCommand);
        Phone.waitFor(17);
    }
}

/*
 * Opens the Help, About, Stats and Profile screens from the main menu with key presses and checks
 * the rows each one puts in GameScreen.menuItems. All four tests share one MIDlet run: open starts
 * it only while Phone.midlet is still null. NAME_ASCENDING fixes the order a to d, and each test
 * ends with back(1), so the next test finds the main menu.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * Help, About, Stats and Profile from the main menu (one MIDlet run, each test back at the menu).
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MenuScreensTest {
    /**
     * Waits for the main menu (1), moves down to the label of text row, opens it with FIRE and
     * waits for the given screen state.
     */
    static void open(int row, int state) throws Exception {
        if (Phone.midlet == null) {
            Phone.start();
            Phone.toMenu();
        }
        Phone.waitFor(1);
        Phone.moveTo(TextTable.text(row));
        Phone.press(Phone.FIRE);
        Phone.waitFor(state);
    }

    /**
     * Used both as the assertion message and for substring checks.
     */
    static String shown() {
        return String.join("\n", GameScreen.menuItems);
    }

    static void back(int state) {
        Phone.select(Phone.midlet.backCommand);
        Phone.waitFor(state);
    }

    @Test
    public void a_helpTopicsOpenTheirTextWhichScrolls() throws Exception {
        open(35, 3);
        assertArrayEquals(TextTable.playMenu, GameScreen.menuItems);
        // Lines up with playMenu's order: topic 0 uses defaultBody and the rest use every second
        // text from 86.
        String[] bodies = { TextTable.defaultBody, TextTable.text(86), TextTable.text(88), TextTable.text(90), TextTable.text(92) };
        for (int i = 0; i < 5; i++) {
            Phone.moveTo(TextTable.playMenu[i]);
            Phone.press(Phone.FIRE);
            Phone.waitFor(4);
            assertEquals(TextTable.playMenu[i], GameScreen.titleText);
            // The body is wrapped into rows, so it must start with the first row shown.
            assertTrue(shown(), bodies[i].startsWith(GameScreen.menuItems[0]));
            // There must be more rows than fit on screen, or the DOWN below could not scroll.
            assertTrue(GameScreen.menuItems.length > GameScreen.visibleItems);
            Phone.press(Phone.DOWN);
            Phone.waitUntil("scrolled", () -> GameScreen.selectedIndex == 1);
            Phone.press(Phone.UP);
            Phone.waitUntil("back at the top", () -> GameScreen.selectedIndex == 0);
            back(3);
        }
        back(1);
    }

    @Test
    public void b_aboutShowsTheVersion() throws Exception {
        open(36, 5);
        // contains, not equals, because these values may share a row with other text.
        for (String s : new String[] { "1.0.0", "181", "$Name:  $", "20060605", "1230" }) {
            assertTrue(shown(), shown().contains(s));
        }
        back(1);
    }

    @Test
    public void c_statsListEveryLine() throws Exception {
        // Sets stats 2 to 8 to 12 to 18 before opening, so the screen reads these values; for
        // example stats[5] = 15 shows as "$15".
        for (int i = 2; i < 9; i++) GameData.stats[i] = 10 + i;
        open(33, 18);
        // Every label is followed by its value and then an empty row; heading 66 has an empty
        // value.
        List<String> want = new ArrayList<>(Arrays.asList(TextTable.text(64), "guest", "", TextTable.text(65), "$2000", "", TextTable.text(66), "", ""));
        String[] values = { "12", "13", "14", "$15", "$16", "17%", "18%" };
        for (int i = 0; i < 7; i++) want.addAll(Arrays.asList(TextTable.text(67 + i), values[i], ""));
        assertEquals(String.join("\n", want), shown());
        back(1);
    }

    @Test
    public void d_profileChangesNameAndPicture() throws Exception {
        open(32, 10);
        assertArrayEquals(new String[] { TextTable.text(60), TextTable.text(61) }, GameScreen.menuItems);
        Phone.press(Phone.FIRE);
        Phone.waitFor(11);
        // The first entry is left with Back and discarded, so the name only becomes "T" after
        // Select on the second entry.
        Phone.press('8');
        back(10);
        Phone.press(Phone.FIRE);
        Phone.waitFor(11);
        Phone.press('8');
        Phone.waitUntil("T", () -> GameScreen.menuItems[GameScreen.menuItems.length - 1].equals("T"));
        Phone.select(Phone.midlet.selectCommand);
        Phone.waitFor(10);
        assertEquals("T", GameMidlet.playerName);
        Phone.moveTo(TextTable.text(61));
        Phone.press(Phone.FIRE);
        Phone.waitFor(12);
        Phone.press(Phone.EAST);
        // EAST moves to the second picture, and Select stores index 1 in stats[1].
        Phone.waitUntil("picture 2", () -> GameMidlet.selectedIndex == 1);
        Phone.select(Phone.midlet.selectCommand);
        Phone.waitFor(10);
        assertEquals(1, GameData.stats[1]);
        assertEquals("T", String.join("", GameScreen.wrappedItems));
        back(1);
    }
}

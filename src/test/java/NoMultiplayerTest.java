import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.Arrays;

import org.junit.Test;

/**
 * DISABLE_MULTIPLAYER=true: the main menu offers entry 31 instead of 29 and 30, and no online
 * client is made.
 */
public class NoMultiplayerTest {
    @Test
    public void menuHasNoOnlineEntries() throws Exception {
        Phone.start("DISABLE_MULTIPLAYER: true");
        Phone.toMenu();
        assertEquals(TextTable.text(31), TextTable.mainMenu[1]);
        assertEquals(-1, Arrays.asList(TextTable.mainMenu).indexOf(TextTable.text(29)));
        assertNull(GameData.client);
    }
}

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/**
 * JAD_SK_PLACEMENT: 1 puts the commands of each pair on the other soft key.
 */
public class SoftKeyPlacementTest {
    @Test
    public void placementOneSwapsTheSoftKeys() throws Exception {
        Phone.start("JAD_SK_PLACEMENT: 1");
        Phone.waitFor(15);
        assertEquals(Phone.midlet.confirmCommand, GameScreen.leftCommand);
        assertEquals(Phone.midlet.upgradeCommand, GameScreen.rightCommand);
        Phone.press(Phone.RIGHT);
        Phone.waitGame(6);
        assertEquals(true, GameMidlet.toggleOptions[0]);
    }
}

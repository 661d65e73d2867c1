import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.util.concurrent.atomic.AtomicBoolean;

import org.junit.Test;

/**
 * The start-up chain through the real classes: the splash (held while paused), the sound
 * question, the intro, the logo and the name entry of a first run.
 */
public class StartupTest {
    @Test
    public void startsToTheNameEntry() throws Exception {
        // The loader is held at its fourth step, which reads font data under the lock on its
        // data files (neither the canvas's resume nor the splash's painting takes it), until the
        // pause has taken effect; the pause comes on the event thread, after the resume that the
        // canvas's showNotify makes.
        Field data = GameLoop.class.getDeclaredField("data");
        data.setAccessible(true);
        AtomicBoolean paused = new AtomicBoolean();
        synchronized (data.get(null)) {
            Phone.start();
            Phone.waitUntil("the splash", () -> GameMidlet.gameCanvas != null && GameMidlet.gameCanvas.shown);
            GameMidlet.display.callSerially(() -> {
                Phone.midlet.pauseApp();
                paused.set(true);
            });
            Phone.waitUntil("the pause", paused::get);
        }
        Thread.sleep(500);
        assertEquals(5, GameScreen.gameState);
        assertEquals(0, Phone.midlet.currentState);
        Phone.midlet.startApp();
        Phone.waitFor(15);
        assertEquals(Phone.midlet.upgradeCommand, GameScreen.leftCommand);
        assertEquals(Phone.midlet.confirmCommand, GameScreen.rightCommand);
        assertTrue(GameScreen.backgroundImages[0] != null);
        Phone.press(Phone.RIGHT);
        Phone.waitGame(6);
        assertEquals(false, GameMidlet.toggleOptions[0]);
        Phone.waitUntil("the intro's middle", () -> Battle.phase > 0 && Battle.phase < 3250);
        Phone.waitGame(1);
        Phone.press(Phone.FIRE);
        Phone.waitFor(11);
    }
}

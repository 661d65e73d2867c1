import java.util.function.BooleanSupplier;

import org.microemu.MIDletBridge;
import org.microemu.DisplayAccess;

/**
 * The player's turns in the engine tests, played with the keys.
 */
final class Turns {
    // The player's choices are shown in the footer and wait for a key.
    static boolean mine() {
        return GameScreen.gameState == 3 && Board.selectedUnit == GameData.currentPlayer && !Board.units[GameData.currentPlayer].locked && GameScreen.isBettingRound();
    }

    // Until the condition holds, plays each turn: 0 checks or folds, 1 checks or calls, 2 bets
    // every chip (RIGHT held on row 1).
    static void play(String what, int how, BooleanSupplier until) {
        Phone.waitUntil(what, () -> {
            if (until.getAsBoolean()) return true;
            if (mine()) {
                Unit me = Board.units[GameData.currentPlayer];
                // With two lines (no raise) row 1 is the fold: betting every chip then calls.
                int row = how == 1 || me.lines[0].equals(TextTable.text(150)) || how == 2 && me.lines.length < 3 ? 0 : how == 0 ? me.lines.length - 1 : 1;
                DisplayAccess keys = MIDletBridge.getMIDletAccess(Phone.midlet).getDisplayAccess();
                if (me.row < row) Phone.press(Phone.DOWN);
                else if (how == 2 && row == 1 && !me.lines[1].startsWith(TextTable.text(155))) keys.keyPressed(Phone.EAST);
                else {
                    keys.keyReleased(Phone.EAST);
                    Phone.press(Phone.FIRE);
                }
                int f = GameData.frameCount;
                Phone.waitUntil("a frame", () -> GameData.frameCount > f + 1);
            }
            return false;
        });
    }

    // Selects row index of the menu on screen (DOWN until it is chosen).
    static void choose(int index) {
        Phone.waitUntil("row " + index, () -> {
            if (GameScreen.getSelectedIndex() == index) return true;
            Phone.press(Phone.DOWN);
            return false;
        });
        Phone.select(Phone.midlet.selectCommand);
    }

    // Main menu -> Custom (screen 7) -> Select.
    static void custom() {
        Phone.waitFor(1);
        choose(2);
        Phone.waitFor(7);
        Phone.select(Phone.midlet.selectCommand);
    }
}

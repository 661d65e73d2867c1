import java.io.DataInputStream;

/**
 * The text table loaded from /lang.dat, and the menu arrays built from it.
 */
public final class TextTable {
    public static String[] titleMenu = new String[0];
    public static String[] mainMenu = new String[0];
    public static String[] playMenu = new String[0];
    public static String defaultBody = "";
    public static String[] gameOverMenu = new String[0];
    public static String[] levelNames = new String[10];
    public static String[] difficulties = new String[2];
    public static String[] modes = new String[3];
    public static String[] sizes = new String[3];
    public static String[] optionLabelsOn = new String[2];
    public static String[] optionLabelsOff = new String[2];
    public static String warningPrefix = "";
    public static String[] labels = { "" };

    public static final void load(DataInputStream in) throws java.io.IOException {
    }

    public static final String text(int n) {
        return String.valueOf(n);
    }

    public static final String format(int n, String[] args) {
        return text(n);
    }

    public static final String replaceToken(String s, String token, String value) {
        return s;
    }

    public static final void setSoundType(String type) {
    }
}

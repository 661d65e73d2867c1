import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.util.Vector;

/**
 * The text table loaded from /lang.dat, and the menu arrays built from it. The file is UTF-8,
 * one entry a line, the line number (from 0) its index; the two characters \n in an entry stand
 * for a line break, and %0..%9 are the placeholders that format fills.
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
    public static String soundType;

    private static String[] entries = new String[0];

    public static final void load(DataInputStream in) throws java.io.IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buf = new byte[1024];
        int n;
        while ((n = in.read(buf)) > 0) {
            bytes.write(buf, 0, n);
        }
        entries = split(new String(bytes.toByteArray(), "UTF-8"));
        for (int i = 0; i < entries.length; i++) {
            entries[i] = replaceToken(entries[i], "\\n", "\n");
        }

        titleMenu = new String[] { text(27), text(26) };
        playMenu = new String[] { text(79), text(85), text(87), text(89), text(91) };
        defaultBody = text(80);
        gameOverMenu = new String[] { text(96), text(34), text(97), text(35) };
        for (int i = 0; i < 10; i++) {
            levelNames[i] = text(112 + i);
        }
        difficulties = new String[] { text(39), text(40) };
        modes = new String[] { text(42), text(43), text(44) };
        sizes = new String[CostTable.blindNames.length];
        for (int i = 0; i < sizes.length; i++) {
            sizes[i] = text(45) + CostTable.blindNames[i];
        }
        optionLabelsOn = new String[] { text(14), text(15) };
        optionLabelsOff = new String[] { text(16), text(17) };
        warningPrefix = text(21);
        labels = new String[] { text(175), text(176), text(177), text(178) };
    }

    /**
     * The lines of a text without their line ends ("\n" or "\r\n"); at least one.
     */
    public static final String[] split(String text) {
        Vector lines = new Vector();
        int start = 0;
        while (start < text.length()) {
            int end = text.indexOf('\n', start);
            if (end < 0) end = text.length();
            String line = text.substring(start, end);
            if (line.endsWith("\r")) line = line.substring(0, line.length() - 1);
            lines.addElement(line);
            start = end + 1;
        }
        if (lines.isEmpty()) lines.addElement("");
        String[] result = new String[lines.size()];
        lines.copyInto(result);
        return result;
    }

    /**
     * Entry n, or an empty text when the table has no such entry.
     */
    public static final String text(int n) {
        if (n < 0 || n >= entries.length) return "";
        return entries[n];
    }

    /**
     * Entry n with %0, %1 ... replaced by args[0], args[1] ...
     */
    public static final String format(int n, String[] args) {
        String s = text(n);
        for (int i = 0; i < args.length && i < 10; i++) {
            s = replaceToken(s, "%" + i, args[i]);
        }
        return s;
    }

    /**
     * Every occurrence of token in s replaced by value.
     */
    public static final String replaceToken(String s, String token, String value) {
        if (s == null || token.length() == 0) return s;
        StringBuffer out = new StringBuffer();
        int start = 0;
        int at;
        while ((at = s.indexOf(token, start)) >= 0) {
            out.append(s.substring(start, at)).append(value);
            start = at + token.length();
        }
        return out.append(s.substring(start)).toString();
    }

    public static final void setSoundType(String type) {
        soundType = type;
    }
}

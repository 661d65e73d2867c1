import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;

/**
 * Client of the online table and game servers. Requests are HTTP GETs made one after the other
 * by a worker thread; each answer is plain text, one record a line, fields split by spaces, the
 * first line saying what it is:
 * TABLES (then "tableId nameId right-column" lines), JOINED session seat timeLimitMs (then SEAT
 * lines), FULL, REFUSED, MSG title (then the message lines), ERR code text, ACT seat kind amount,
 * OK. Any answer may carry "SEAT seat character name" (a seat taken; during play it waits for
 * the next hand) and "NOTE text" (a notice shown in the game) lines.
 * Answers are handled on the event thread (Display.callSerially), so screens change only there,
 * between key presses, and only while the screen that asked is still showing.
 */
public final class RuleChecker implements Runnable {
    public static boolean liveServer;
    public static int errorCode;
    public static String errorText;
    public static int sessionId;
    /**
     * Remote seats' actions not taken yet, {kind, amount} by seat, and the server's notices.
     */
    public static Hashtable pendingMenu = new Hashtable();
    public static Hashtable pendingText = new Hashtable();
    public static int playerSeat;
    public static int[] tableSeats = new int[8];
    public static String[] seatNames = new String[8];

    private static String tableUrl;
    private static String gameUrl;

    private static final int LIST = 117;
    private static final int JOIN = 118;
    private static final int ACT = 1;
    private static final int SEND = 2;

    private final Vector queue = new Vector();
    private Thread worker;
    /**
     * Raised by reset: answers to requests made before it are dropped.
     */
    private int generation;
    /**
     * The remote seat whose action was asked for and not yet taken by actionFor, or -1.
     */
    private int askedSeat = -1;

    public static final void setServerUrl(String url, int which) {
        if (which == 1) tableUrl = url;
        else gameUrl = url;
    }

    /**
     * 117 asks for the table list, 118 joins the chosen table.
     */
    public final void request(int id) {
        if (id == LIST) {
            send(LIST, tableUrl, "op=list");
        } else if (id == JOIN) {
            send(JOIN, gameUrl, new StringBuffer().append("op=join&table=").append(GameData.midlet.selectedLevel).append("&settings=").append(GameData.midlet.packSettings()).append("&name=").append(GameMidlet.playerName).toString());
        }
    }

    /**
     * The action of a remote seat: {kind, amount}, or null while it is not known yet. The first
     * call of a seat's turn asks the server once.
     */
    public final int[] actionFor(int seat, int toCall, int minRaise, int maxRaise) {
        int[] a = (int[]) pendingMenu.remove(new Integer(seat));
        if (a != null) {
            askedSeat = -1;
            return a;
        }
        if (askedSeat != seat) {
            askedSeat = seat;
            send(ACT, gameUrl, new StringBuffer().append("op=act&seat=").append(seat).append("&call=").append(toCall).append("&min=").append(minRaise).append("&max=").append(maxRaise).toString());
        }
        return null;
    }

    public final void sendAction(int seat, int kind, int amount) {
        send(SEND, gameUrl, new StringBuffer().append("op=send&seat=").append(seat).append("&kind=").append(kind).append("&amount=").append(amount).toString());
    }

    /**
     * Drops the requests under way and the actions not taken yet.
     */
    public final void reset() {
        synchronized (queue) {
            queue.removeAllElements();
            generation++;
            askedSeat = -1;
        }
        pendingMenu.clear();
    }

    private void send(int kind, String base, String query) {
        String url = new StringBuffer().append(base).append('?').append(query).append("&session=").append(sessionId).append("&live=").append(liveServer ? 1 : 0).toString();
        synchronized (queue) {
            queue.addElement(new Request(kind, GameData.midlet.currentState, generation, url));
            if (worker == null) {
                worker = new Thread(this);
                worker.start();
            }
        }
    }

    /**
     * Body of the worker thread: ends when the queue is empty.
     */
    public final void run() {
        while (true) {
            Request r;
            synchronized (queue) {
                if (queue.isEmpty()) {
                    worker = null;
                    return;
                }
                r = (Request) queue.elementAt(0);
                queue.removeElementAt(0);
            }
            r.lines = fetch(r.url);
            GameMidlet.display.callSerially(r);
        }
    }

    /**
     * The answer's lines; a failure gives the line "ERR code text" (30001: no connection).
     */
    private static String[] fetch(String url) {
        HttpConnection c = null;
        InputStream in = null;
        try {
            c = (HttpConnection) Connector.open(url);
            int code = c.getResponseCode();
            if (code != HttpConnection.HTTP_OK) {
                return new String[] { new StringBuffer().append("ERR ").append(code).append(' ').append(c.getResponseMessage()).toString() };
            }
            in = c.openInputStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[256];
            int n;
            while ((n = in.read(buf)) != -1) {
                out.write(buf, 0, n);
            }
            return TextTable.split(new String(out.toByteArray(), "UTF-8"));
        } catch (Exception e) {
            return new String[] { new StringBuffer().append("ERR 30001 ").append(e.getMessage() != null ? e.getMessage() : e.toString()).toString() };
        } finally {
            try {
                if (in != null) in.close();
                if (c != null) c.close();
            } catch (Exception _EX) {
            }
        }
    }

    /**
     * Runs on the event thread. An answer that cannot be read is error 30003; ERR and a failed
     * request are errors too (screen 34, or 35 during play).
     */
    final void apply(Request r) {
        GameMidlet m = GameData.midlet;
        if (r.gen != generation) return;
        if (m.currentState != r.from) {
            // Asked just as the game menu opened: asked again when the game goes on.
            if (r.kind == ACT) askedSeat = -1;
            return;
        }
        boolean play = r.kind == ACT || r.kind == SEND;
        String head = r.lines[0];
        String key = field(head, 0);
        int next = -1;
        int code = 30003;
        String text = TextTable.text(160);
        try {
            if (key.equals("ERR")) {
                code = Integer.parseInt(field(head, 1));
                text = rest(head, 2);
                next = 0;
            } else if (key.equals("MSG") && !play) {
                StringBuffer body = new StringBuffer();
                for (int i = 1; i < r.lines.length; i++) {
                    if (i > 1) body.append('\n');
                    body.append(r.lines[i]);
                }
                GameMidlet.fallbackError = rest(head, 1);
                GameMidlet.lastError = body.toString();
                next = 34;
            } else if (key.equals("FULL") && r.kind == JOIN) {
                next = 36;
            } else if (key.equals("REFUSED") && r.kind == JOIN) {
                next = 37;
            } else if (key.equals("TABLES") && r.kind == LIST) {
                int n = r.lines.length - 1;
                String[] items = new String[n];
                int[] names = new int[n];
                int[] ids = new int[n];
                for (int i = 0; i < n; i++) {
                    ids[i] = Integer.parseInt(field(r.lines[i + 1], 0));
                    names[i] = Integer.parseInt(field(r.lines[i + 1], 1));
                    items[i] = rest(r.lines[i + 1], 2);
                }
                GameData.menuItems = items;
                GameData.tableNameIds = names;
                GameData.tableIds = ids;
                GameData.onlineTable = true;
                next = 33;
            } else if (key.equals("JOINED") && r.kind == JOIN) {
                int session = Integer.parseInt(field(head, 1));
                playerSeat = Integer.parseInt(field(head, 2));
                Unit.timeLimit = Integer.parseInt(field(head, 3));
                for (int s = 0; s < 8; s++) {
                    tableSeats[s] = -1;
                    seatNames[s] = null;
                }
                GameData.waitingSeats.clear();
                extras(r.lines, false);
                sessionId = session;
                m.saveGame();
                next = 16;
            } else if (key.equals("ACT") && r.kind == ACT) {
                pendingMenu.put(new Integer(Integer.parseInt(field(head, 1))), new int[] { Integer.parseInt(field(head, 2)), Integer.parseInt(field(head, 3)) });
                extras(r.lines, true);
            } else if (key.equals("OK") && r.kind == SEND) {
                extras(r.lines, true);
            } else {
                next = 0;
            }
        } catch (Exception e) {
            next = 0;
        }
        if (next == 0) fail(code, text, play);
        else if (next == 34) show34();
        else if (next > 0) m.enterState(next);
    }

    /**
     * SEAT and NOTE lines after the first.
     */
    private static void extras(String[] lines, boolean waiting) {
        for (int i = 1; i < lines.length; i++) {
            String key = field(lines[i], 0);
            if (key.equals("SEAT")) {
                int s = Integer.parseInt(field(lines[i], 1));
                tableSeats[s] = Integer.parseInt(field(lines[i], 2));
                seatNames[s] = rest(lines[i], 3);
                if (waiting) {
                    // Drawn while it waits for the next hand.
                    Board.units[s].sprites = GameScreen.seatImages[tableSeats[s]];
                    GameData.waitingSeats.put(new Integer(s), seatNames[s]);
                }
            } else if (key.equals("NOTE")) {
                String note = rest(lines[i], 1);
                pendingText.put(note, note);
            }
        }
    }

    /**
     * Screen 34, or 35 after ending the game when it happens during play.
     */
    private void fail(int code, String text, boolean play) {
        reset();
        errorCode = code;
        errorText = text;
        GameMidlet.lastError = TextTable.text(9);
        if (play) {
            GameScreen.stopThread();
            GameScreen.endGame();
            GameData.midlet.enterState(35);
        } else {
            show34();
        }
    }

    /**
     * The menus' thread stops itself once idle and pauseApp acts on screen 34 only while
     * threadStopped reads false: no game is stopped here, so it is cleared for a pause to show
     * error 30005.
     */
    private static void show34() {
        GameScreen.threadStopped = false;
        GameData.midlet.enterState(34);
    }

    /**
     * The line from its field i on; fewer fields throw.
     */
    private static String rest(String line, int i) {
        int p = 0;
        while (i-- > 0) {
            p = line.indexOf(' ', p) + 1;
            if (p == 0) throw new IllegalArgumentException(line);
        }
        return line.substring(p);
    }

    private static String field(String line, int i) {
        String s = rest(line, i);
        int end = s.indexOf(' ');
        return end < 0 ? s : s.substring(0, end);
    }

    /**
     * One request, then its answer handed to the event thread.
     */
    private static final class Request implements Runnable {
        final int kind;
        final int from;
        final int gen;
        final String url;
        String[] lines;

        Request(int kind, int from, int gen, String url) {
            this.kind = kind;
            this.from = from;
            this.gen = gen;
            this.url = url;
        }

        public final void run() {
            GameData.client.apply(this);
        }
    }
}

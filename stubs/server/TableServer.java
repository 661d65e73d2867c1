/*
 * A stand-in for the online table server, to try and test the game's online path on this
 * machine. It is not part of the game and never runs on the phone.
 *
 * Run: java -cp <build>/classes TableServer <port> [notice]
 * It listens on 127.0.0.1:<port> and answers GET requests to /tables and /game in the plain text
 * format that RuleChecker reads (one record a line, fields split by spaces). With a notice given,
 * every table list request is answered with that server message instead.
 */
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

public final class TableServer implements HttpHandler {
    private static final String[] NAMES = { "Ann", "Bob", "Cid", "Dee", "Eve", "Fay", "Gus", "Hal" };
    /**
     * Per table: id, name id (the client shows it as label_n), remote players seated, seats.
     * Table 2 is full.
     */
    private final int[][] tables = { { 1, 2, 3, 8 }, { 2, 5, 8, 8 }, { 3, 9, 5, 8 }, { 4, 12, 1, 8 } };
    /**
     * Per session: the table's index, the player's seat, the number of actions asked.
     */
    private final Map<Integer, int[]> sessions = new HashMap<>();
    private final String notice;
    private int nextSession = 100;

    private TableServer(String notice) {
        this.notice = notice;
    }

    public static HttpServer start(int port, String notice) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        TableServer handler = new TableServer(notice);
        server.createContext("/tables", handler);
        server.createContext("/game", handler);
        server.start();
        return server;
    }

    public static void main(String[] args) throws IOException {
        HttpServer server = start(Integer.parseInt(args[0]), args.length > 1 ? args[1] : null);
        System.out.println("Table server stand-in on http://127.0.0.1:" + server.getAddress().getPort() + "/tables and /game");
    }

    @Override
    public synchronized void handle(HttpExchange x) throws IOException {
        Map<String, String> q = new HashMap<>();
        String query = x.getRequestURI().getRawQuery();
        if (query != null) {
            for (String pair : query.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) q.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        byte[] body = answer(q).getBytes(StandardCharsets.UTF_8);
        x.getResponseHeaders().set("Content-Type", "text/plain; charset=utf-8");
        x.sendResponseHeaders(200, body.length);
        try (OutputStream out = x.getResponseBody()) {
            out.write(body);
        }
    }

    private static int num(Map<String, String> q, String key) {
        try {
            return Integer.parseInt(q.get(key));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /**
     * Players at a table: its remote players and the sessions seated there.
     */
    private int seated(int table) {
        int n = tables[table][2];
        for (int[] s : sessions.values()) {
            if (s[0] == table) n++;
        }
        return n;
    }

    private String answer(Map<String, String> q) {
        String op = q.getOrDefault("op", "");
        int session = num(q, "session");
        StringBuilder a = new StringBuilder();
        if (op.equals("list")) {
            if (notice != null) return "MSG Server notice\n" + notice + "\n";
            // A session sits at one table at a time: asking for the list leaves it.
            sessions.remove(session);
            a.append("TABLES\n");
            for (int t = 0; t < tables.length; t++) {
                a.append(tables[t][0]).append(' ').append(tables[t][1]).append(' ').append(seated(t)).append('/').append(tables[t][3]).append('\n');
            }
            return a.toString();
        }
        if (op.equals("join")) {
            sessions.remove(session);
            int table = -1;
            for (int t = 0; t < tables.length; t++) {
                if (tables[t][0] == num(q, "table")) table = t;
            }
            if (table < 0) return "REFUSED\n";
            int seat = seated(table);
            if (seat >= tables[table][3]) return "FULL\n";
            if (session == 0) session = nextSession++;
            sessions.put(session, new int[] { table, seat, 0 });
            a.append("JOINED ").append(session).append(' ').append(seat).append(" 20000\n");
            for (int s = 0; s < seat; s++) {
                a.append("SEAT ").append(s).append(' ').append((tables[table][0] * 3 + s) % 10).append(' ').append(NAMES[s]).append('\n');
            }
            a.append("NOTE Welcome, ").append(q.getOrDefault("name", "player")).append("!\n");
            return a.toString();
        }
        int[] s = sessions.get(session);
        if (s == null) return "ERR 404 Not seated at a table\n";
        if (op.equals("send")) return "OK\n";
        if (op.equals("act")) {
            int n = ++s[2];
            int toCall = num(q, "call");
            int min = num(q, "min");
            boolean canRaise = min > 0 && min <= num(q, "max");
            int kind = 1;
            if (toCall == 0) {
                kind = 0;
                if (canRaise && n % 5 == 3) kind = 3;
            } else if (n % 7 == 6) {
                kind = 2;
            } else if (canRaise && n % 6 == 4) {
                kind = 4;
            }
            // The amount of a bet or raise is the seat's total bet of the round after it.
            a.append("ACT ").append(num(q, "seat")).append(' ').append(kind).append(' ').append(kind >= 3 ? min : 0).append('\n');
            // After a while a new player takes the seat after the player's and waits for the
            // next hand.
            if (n == 12 && s[1] + 1 < 8) {
                a.append("SEAT ").append(s[1] + 1).append(" 7 Ivy\n");
                a.append("NOTE Ivy sits down for the next hand\n");
            }
            return a.toString();
        }
        return "ERR 400 Unknown request\n";
    }
}

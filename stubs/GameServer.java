/*
 * Stand-in for the game's content and account server (which cannot be had): serves the
 * downloadable golfer and course packs and answers the online account calls of the game's Loader
 * (GET <server>/<kind>?...). Accounts live in memory while it runs. Plain Java, loopback only.
 *
 *   javac -d stubs/out stubs/GameServer.java && java -cp stubs/out GameServer 8080 [resource dir]
 *
 * Calls (kind = the online screen's entry code):
 *   /7?arg=<code>_<device>.pak           pack of golfer vs/jd/rg/as or course peb/bay/and/saw/pin/wen
 *   /3?name=&email=&pass=&nick=&birth=   create an account (e-mail and nickname must be free)
 *   /2?name=&email=&pass=                log in (name and encrypted password must match)
 *   /5?arg=<points>&email=               a logged-in player's score after a round
 *   /6?email=&number=                    tell a friend (number: 3 or more digits)
 *   /preview/<game>, /buy/<game>         the "more games" links
 * Refusals answer 403/404 with a reason line, the game showing its failure dialog; a taken
 * nickname answers 409, for which the game asks for another. Each call and score is printed.
 * The password arrives as the hex of KeyedBlockCipher(email).encrypt(password); that cipher is
 * deterministic, so the stand-in keeps and compares that hex and never needs the password.
 *
 * Pack format (what ResourceLoader reads from the stored "<code>.pak"): short entry count, then per
 * entry a short name length, the name's bytes, an int length and the file's bytes, all big-endian.
 * A pack holds the files the game loads for that item: <code>.crs, <code>.chd, <code>.png and
 * <code>01..18.hgo for a course, <code>_iron/_putt/_sink/_miss .png/.spr for a golfer. They are read
 * from the resource folder; an item with no files of its own there gets the built-in course's
 * (bay) or golfer's (tw) files under its own code.
 */
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class GameServer {
    private static final List<String> GOLFERS = Arrays.asList("vs", "jd", "rg", "as");
    private static final List<String> COURSES = Arrays.asList("peb", "bay", "and", "saw", "pin", "wen");

    /** e-mail -> {name, encrypted password hex, nickname, birth date}. */
    private final Map<String, String[]> accounts = new HashMap<>();
    private final Set<String> loggedIn = new HashSet<>();
    private final File resources;
    private HttpServer server;

    public GameServer(File resources) {
        this.resources = resources;
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        GameServer s = new GameServer(new File(args.length > 1 ? args[1] : "src/main/resources"));
        System.out.println("stand-in server on http://127.0.0.1:" + s.start(port));
    }

    /** Starts on 127.0.0.1:port (0 = any free port); returns the port. */
    public int start(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
        server.start();
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange ex) throws IOException {
        Map<String, String> q = new HashMap<>();
        String raw = ex.getRequestURI().getRawQuery();
        if (raw != null) {
            for (String kv : raw.split("&")) {
                int eq = kv.indexOf('=');
                if (eq > 0) {
                    q.put(kv.substring(0, eq), URLDecoder.decode(kv.substring(eq + 1), "UTF-8"));
                }
            }
        }
        String path = ex.getRequestURI().getPath();
        String email = q.getOrDefault("email", "").toLowerCase();
        System.out.println("request " + path + " " + q);
        synchronized (this) {
            switch (path) {
                case "/7":
                    byte[] pack = pack(q.getOrDefault("arg", ""));
                    if (pack == null) {
                        reply(ex, 404, "no such pack");
                    } else {
                        send(ex, 200, pack);
                    }
                    return;
                case "/3":
                    if (email.isEmpty() || q.getOrDefault("pass", "").isEmpty() || q.getOrDefault("name", "").isEmpty()) {
                        reply(ex, 403, "missing field");
                    } else if (accounts.containsKey(email)) {
                        reply(ex, 403, "e-mail already registered");
                    } else if (nickTaken(q.getOrDefault("nick", ""))) {
                        reply(ex, 409, "nickname taken");
                    } else {
                        accounts.put(email, new String[] {q.get("name"), q.get("pass"), q.getOrDefault("nick", ""), q.getOrDefault("birth", "")});
                        loggedIn.add(email);
                        reply(ex, 200, "account created");
                    }
                    return;
                case "/2": {
                    String[] a = accounts.get(email);
                    if (a == null || !a[0].equalsIgnoreCase(q.getOrDefault("name", "")) || !a[1].equals(q.get("pass"))) {
                        reply(ex, 403, "wrong name, e-mail or password");
                    } else {
                        loggedIn.add(email);
                        reply(ex, 200, "logged in");
                    }
                    return;
                }
                case "/5":
                    if (!loggedIn.contains(email) || !q.getOrDefault("arg", "").matches("[0-9]+")) {
                        reply(ex, 403, "not logged in");
                    } else {
                        System.out.println("score " + q.get("arg") + " from " + email);
                        reply(ex, 200, "score kept");
                    }
                    return;
                case "/6": {
                    String number = q.getOrDefault("number", "");
                    if (!number.matches("[0-9+]{3,}")) {
                        reply(ex, 403, "bad number");
                    } else {
                        reply(ex, 200, "invitation sent");
                    }
                    return;
                }
                default:
                    if (path.startsWith("/preview/") || path.startsWith("/buy/")) {
                        reply(ex, 200, path.substring(1));
                    } else {
                        reply(ex, 404, "unknown call");
                    }
            }
        }
    }

    private boolean nickTaken(String nick) {
        for (String[] a : accounts.values()) {
            if (!nick.isEmpty() && a[2].equalsIgnoreCase(nick)) {
                return true;
            }
        }
        return false;
    }

    /** Builds the pack for "<code>_<device>.pak" from the resource files; null for an unknown code. */
    byte[] pack(String arg) throws IOException {
        int cut = arg.indexOf('_');
        if (cut <= 0 || !arg.endsWith(".pak")) {
            return null;
        }
        String code = arg.substring(0, cut);
        boolean golfer = GOLFERS.contains(code);
        if (!golfer && !COURSES.contains(code)) {
            return null;
        }
        String source = files(code, golfer).isEmpty() ? (golfer ? "tw" : "bay") : code;
        List<File> files = files(source, golfer);
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        out.writeShort(files.size());
        for (File f : files) {
            byte[] data = Files.readAllBytes(f.toPath());
            out.writeUTF(code + f.getName().substring(source.length()));
            out.writeInt(data.length);
            out.write(data);
        }
        return bytes.toByteArray();
    }

    private List<File> files(String code, boolean golfer) {
        List<File> list = new ArrayList<>();
        File[] all = resources.listFiles();
        for (File f : all == null ? new File[0] : all) {
            String n = f.getName();
            String rest = n.startsWith(code) ? n.substring(code.length()) : "";
            if (golfer ? rest.matches("_(iron|putt|sink|miss)\\.(png|spr)")
                       : rest.matches("(\\.crs|\\.chd|\\.png|[0-9][0-9]\\.hgo)")) {
                list.add(f);
            }
        }
        return list;
    }

    private static void reply(HttpExchange ex, int status, String text) throws IOException {
        send(ex, status, (text + "\n").getBytes("UTF-8"));
    }

    private static void send(HttpExchange ex, int status, byte[] body) throws IOException {
        ex.sendResponseHeaders(status, body.length);
        try (OutputStream o = ex.getResponseBody()) {
            o.write(body);
        }
    }
}

// Stand-in for the messenger's server, used by the README's start command and the tests; not the real server.
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.*;
import java.net.*;
import java.nio.file.Files;
import java.util.*;

/**
 * Speaks the app's tagged packets on one TCP port and its HTTP on another. Accounts, contacts,
 * groups, rooms, emoticons and feed items come from DATA/world.txt (format in that file); pictures
 * from DATA/pic/NAME.png or SET_PICTURE; pages from the www folder beside DATA.
 */
public class StubServer {
    static final int[] GW_TYPE = {4, 6, 5, 8}, GW_HANDLE = {59, 75, 77, 79}, GW_PRES = {60, 76, 78, 80};

    static class Account {
        int id; String name, password, balance = "0.00", status = "";
        String[] gw = new String[4];
        int presence = 1;
        Client client;
        List<String[]> groups = new ArrayList<String[]>(); // {id, name}
        Map<Account, Integer> contacts = new LinkedHashMap<Account, Integer>(); // contact -> group id
    }

    static class Room {
        int id, capacity; String name, description;
        Set<Client> members = new LinkedHashSet<Client>();
    }

    final File data, www;
    final List<Account> accounts = new ArrayList<Account>();
    final List<Room> rooms = new ArrayList<Room>();
    final List<String[]> emoticons = new ArrayList<String[]>(); // {key, file, aliases, description}
    final List<String[]> feed = new ArrayList<String[]>(); // {author, text}
    final Set<Integer> gatewaysDown = new TreeSet<Integer>(); // gateways 1..4 that are offline
    final Map<String, byte[]> pictures = new HashMap<String, byte[]>();
    ServerSocket socket;
    HttpServer http;

    public static void main(String[] args) throws IOException, InterruptedException {
        int port = args.length > 1 ? Integer.parseInt(args[1]) : 5070, httpPort = args.length > 2 ? Integer.parseInt(args[2]) : 5080;
        start(args.length > 0 ? args[0] : "stubs/data", port, httpPort);
        System.out.println("stub server: packets on port " + port + ", http on port " + httpPort);
        Thread.currentThread().join();
    }

    public static StubServer start(String dataDir, int socketPort, int httpPort) throws IOException {
        final StubServer s = new StubServer(dataDir);
        s.socket = new ServerSocket(socketPort);
        s.http = HttpServer.create(new InetSocketAddress(httpPort), 0);
        s.http.createContext("/", new com.sun.net.httpserver.HttpHandler() {
            public void handle(HttpExchange x) throws IOException { s.serve(x); }
        });
        s.http.start();
        Thread t = new Thread() {
            public void run() {
                try {
                    while (true) {
                        Socket k = s.socket.accept();
                        try {
                            new Client(s, k).start();
                        } catch (IOException e) {
                            k.close();
                        }
                    }
                } catch (IOException e) { /* closed by stop() */ }
            }
        };
        t.setDaemon(true);
        t.start();
        return s;
    }

    public void stop() {
        try { socket.close(); } catch (IOException e) { /* already closed */ }
        http.stop(0);
        synchronized (this) {
            for (Account a : accounts) if (a.client != null) a.client.close();
        }
    }

    StubServer(String dataDir) throws IOException {
        data = new File(dataDir).getAbsoluteFile();
        www = new File(data.getParentFile(), "www");
        for (String line : Files.readAllLines(new File(data, "world.txt").toPath(), java.nio.charset.StandardCharsets.UTF_8)) {
            line = line.trim();
            if (line.length() == 0 || line.startsWith("#")) continue;
            int bar = line.indexOf(" | ");
            String tail = bar < 0 ? "" : line.substring(bar + 3).trim();
            String[] w = (bar < 0 ? line : line.substring(0, bar)).split("\\s+");
            if (w[0].equals("user")) {
                Account a = new Account();
                a.id = accounts.size() + 1; a.name = w[1]; a.password = w[2];
                for (int i = 3; i < w.length; i++) {
                    String[] kv = w[i].split("=", 2);
                    if (kv[0].equals("balance")) a.balance = kv[1];
                    else a.gw[Integer.parseInt(kv[0].substring(2)) - 1] = kv[1];
                }
                accounts.add(a);
                File pic = new File(data, "pic/" + a.name + ".png");
                if (pic.isFile()) pictures.put(a.name, Files.readAllBytes(pic.toPath()));
            } else if (w[0].equals("group")) {
                account(w[1]).groups.add(new String[] {w[2], join(w, 3, w.length)});
            } else if (w[0].equals("contact")) {
                account(w[1]).contacts.put(account(w[2]), Integer.valueOf(w[3]));
            } else if (w[0].equals("room")) {
                Room r = new Room();
                r.id = Integer.parseInt(w[1]); r.capacity = Integer.parseInt(w[2]);
                r.name = join(w, 3, w.length); r.description = tail;
                rooms.add(r);
            } else if (w[0].equals("emoticon")) {
                emoticons.add(new String[] {w[1], w[2], join(w, 3, w.length), tail});
            } else if (w[0].equals("feed")) {
                feed.add(new String[] {w[1], tail});
            } else if (w[0].equals("gateway") && w[2].equals("down")) {
                gatewaysDown.add(Integer.valueOf(w[1]));
            }
        }
    }

    static String join(String[] w, int from, int to) {
        StringBuilder b = new StringBuilder();
        for (int i = from; i < to; i++) b.append(i > from ? " " : "").append(w[i]);
        return b.toString();
    }

    Account account(String name) {
        for (Account a : accounts) if (a.name.equals(name)) return a;
        return null;
    }

    int presence(Account a) { return a.client == null ? 99 : a.presence; }

    /** Sends a packet to every signed-in user who has {@code a} as a contact. */
    void toWatchers(Account a, Packet p) {
        for (Account o : accounts) if (o.client != null && o.contacts.containsKey(a)) o.client.send(p);
    }

    Packet presencePacket(Account a) {
        Packet p = new Packet(32).put(53, a.id).put(58, presence(a));
        for (int g = 0; g < 4; g++) p.put(GW_PRES[g], a.gw[g] == null || gatewaysDown.contains(g + 1) ? -1 : presence(a));
        return p;
    }

    /** Handles one packet from a client; called with the server locked. */
    void handle(Client c, Packet p) {
        Account me = c.account;
        if (p.type == 1 && me == null) {
            String name = p.text(4), pass = p.text(6);
            Account a = name.length() == 0 ? null : account(name);
            String reason = name.length() == 0 ? "Empty name" : a == null ? "Unknown name: " + name
                    : !a.password.equals(pass) ? "Wrong password" : null;
            if (reason != null) {
                c.send(new Packet(3).put(2, reason));
                c.close();
                return;
            }
            if (a.client != null) a.client.close();
            c.account = a; a.client = c; a.presence = 1;
            Packet w = new Packet(2).put(4, a.name).put(69, 1).put(2, a.status);
            if (pictures.containsKey(a.name)) w.put(90, a.name);
            c.send(w.put(91, a.balance).put(92, a.contacts.size()));
            for (String[] g : a.groups) c.send(new Packet(30).put(54, Integer.parseInt(g[0])).put(55, g[1]));
            for (Map.Entry<Account, Integer> e : a.contacts.entrySet()) {
                Account k = e.getKey();
                int pr = presence(k);
                Packet q = new Packet(31).put(53, k.id).put(54, e.getValue()).put(4, k.name).put(57, k.name).put(58, pr);
                for (int g = 0; g < 4; g++) if (k.gw[g] != null) q.put(GW_HANDLE[g], k.gw[g]).put(GW_PRES[g], pr);
                q.put(69, pr);
                if (k.status.length() > 0) q.put(2, k.status);
                if (pictures.containsKey(k.name)) q.put(90, k.name);
                c.send(q);
            }
            for (Integer g : gatewaysDown) c.send(new Packet(35).put(94, g));
            toWatchers(a, presencePacket(a));
            return;
        }
        if (me == null) return;
        switch (p.type) {
            case 10:
                me.presence = p.num(69); me.status = p.text(2);
                toWatchers(me, presencePacket(me));
                toWatchers(me, new Packet(33).put(53, me.id).put(2, me.status));
                break;
            case 12:
                pictures.put(me.name, p.bytes(93));
                toWatchers(me, new Packet(34).put(53, me.id).put(90, me.name));
                break;
            case 20: {
                int type = p.num(94), g = Arrays.asList(4, 6, 5, 8).indexOf(type);
                String handle = p.text(95);
                Account to = null;
                for (Account a : accounts) if (type == 1 ? a.name.equals(handle) : g >= 0 && handle.equals(a.gw[g])) to = a;
                if (to == null || to.client == null) break;
                String from = g < 0 || me.gw[g] == null ? me.name : me.gw[g];
                to.client.send(new Packet(40).put(94, type).put(95, from).put(4, me.name).put(2, p.text(2))
                        .put(53, to.contacts.containsKey(me) ? me.id : -1).put(105, 0));
                break;
            }
            case 50: {
                int page = p.num(96), pages = Math.max(1, (rooms.size() + 4) / 5);
                List<Room> rows = page < 0 || page >= pages ? new ArrayList<Room>()
                        : rooms.subList(page * 5, Math.min(rooms.size(), page * 5 + 5));
                c.send(new Packet(51).put(96, page).put(97, pages).put(92, rows.size()));
                for (Room r : rows) c.send(new Packet(52).put(98, r.id).put(4, r.name).put(2, r.description)
                        .put(99, r.members.size()).put(100, r.capacity));
                break;
            }
            case 52: {
                Room r = room(p.num(98));
                if (r == null || !r.members.contains(c) && r.members.size() >= r.capacity) break;
                r.members.add(c);
                c.send(new Packet(53).put(98, r.id).put(1, r.name).put(99, r.members.size()));
                break;
            }
            case 54: {
                Room r = room(p.num(98));
                if (r == null || !r.members.contains(c)) break;
                Packet m = new Packet(41).put(98, r.id).put(1, r.name).put(4, me.name).put(2, p.text(2)).put(99, r.members.size());
                for (Client k : new ArrayList<Client>(r.members)) k.send(m);
                break;
            }
            case 56: {
                Room r = room(p.num(98));
                if (r != null) r.members.remove(c);
                break;
            }
            case 60:
                for (String[] e : emoticons) c.send(new Packet(61).put(102, e[0]).put(103, e[2]).put(104, e[3]));
                break;
            case 62:
                for (String[] e : emoticons) {
                    if (!e[0].equals(p.text(102))) continue;
                    try {
                        c.send(new Packet(63).put(102, e[0]).put(93, Files.readAllBytes(new File(data, e[1]).toPath())));
                    } catch (IOException x) { /* missing file: no answer */ }
                }
                break;
            case 70:
                for (String[] f : feed) c.send(new Packet(71).put(4, f[0]).put(2, f[1]).put(105, 0));
                break;
            default:
                break;
        }
    }

    Room room(int id) {
        for (Room r : rooms) if (r.id == id) return r;
        return null;
    }

    /** Called with the server locked when a client's connection ends. */
    void gone(Client c) {
        for (Room r : rooms) r.members.remove(c);
        Account a = c.account;
        if (a != null && a.client == c) {
            a.client = null;
            toWatchers(a, presencePacket(a));
        }
    }

    void serve(HttpExchange x) throws IOException {
        String path = x.getRequestURI().getRawPath(), type = "application/octet-stream";
        byte[] body = null;
        int code = 200;
        if (path.equals("/echo")) {
            String method = x.getRequestMethod();
            String form = method.equals("POST") ? new String(readAll(x.getRequestBody()), "UTF-8") : x.getRequestURI().getRawQuery();
            StringBuilder b = new StringBuilder("<html><head><title>Echo</title></head><body bgcolor=\"#ffffff\"><p><b>Method: ")
                    .append(method).append("</b></p><p>");
            for (String f : form == null ? new String[0] : form.split("&")) {
                if (f.length() == 0) continue;
                String[] kv = f.split("=", 2);
                b.append(esc(URLDecoder.decode(kv[0], "UTF-8"))).append(" = ")
                        .append(esc(kv.length > 1 ? URLDecoder.decode(kv[1], "UTF-8") : "")).append("<br>");
            }
            body = b.append("</p></body></html>").toString().getBytes("UTF-8");
            type = "text/html; charset=utf-8";
        } else if (path.startsWith("/pic/")) {
            synchronized (this) { body = pictures.get(URLDecoder.decode(path.substring(5), "UTF-8")); }
            type = "image/png";
        } else {
            File f = new File(www, URLDecoder.decode(path.equals("/") ? "/index.html" : path, "UTF-8")).getCanonicalFile();
            if (f.getPath().startsWith(www.getCanonicalPath() + File.separator) && f.isFile()) {
                body = Files.readAllBytes(f.toPath());
                String n = f.getName();
                type = n.endsWith(".html") || n.endsWith(".htm") ? "text/html" : n.endsWith(".png") ? "image/png"
                        : n.endsWith(".wav") ? "audio/x-wav" : n.endsWith(".mid") || n.endsWith(".midi") ? "audio/midi" : type;
            }
        }
        if (body == null) {
            body = "Not found".getBytes("UTF-8");
            type = "text/plain";
            code = 404;
        }
        x.getResponseHeaders().set("Content-Type", type);
        x.sendResponseHeaders(code, body.length);
        x.getResponseBody().write(body);
        x.close();
    }

    static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return out.toByteArray();
    }
}

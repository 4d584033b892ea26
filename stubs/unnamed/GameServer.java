// Stand-in for the game server, which is also the relay: key exchange, then ciphered text lines.
package unnamed;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Vector;

/**
 * Usage: {@code GameServer [worldFile [port]]} (defaults stubs/world.txt and RelayConfig's port).
 * Serves one client at a time on loopback and prints each request line it receives. A login lays
 * the world anew from the world file and sends it; the world is then held here, changed by the
 * answers and by the lines typed on stdin (each is sent to the client; "disconnect" alone closes the
 * link). Answers, computed from the request and the world (none about an empty slot or an unknown
 * ground item):
 *   changeZone z / requestZoneList      zone z / the world's "zones" line
 *   requestChangeMap m                  map m, then map m's waypoint lines (and, for the world's
 *                                       own map, its NPCs, characters, monsters and ground items)
 *   sendItemUse 0 1 s -1 (use)          the world's map ids ("capsule <id>...") if bag slot s holds a
 *                                       flying capsule; "timer <icon> <seconds>" if its template has an effect
 *   sendItemUse 2 1 s -1 (drop)         empty bag s
 *   requestPickItem id                  pick id, and the item in the first free bag slot
 *   changeFlag 1 t                      flag <own charId> t
 *   sendCommand 3 / sendMenuSelect 16 0 the box panel ("panel <box items>") / the shop ("panel <item templates>")
 *   sendAction 1 s (store)              empty bag s, and the item in the first free box slot
 *   sendSlotAction 0 1 s (sell)         confirm s, the box asking to sell the item
 *   sendSlotAction 1 1 s (sold)         empty bag s
 */
public class GameServer {
    private final String worldFile;
    /** The world since the last login: the world file's lines, changed by the answers and typed lines. */
    private final Vector world = new Vector();
    private Socket socket;
    private DataOutputStream out;
    private SessionCipher sendCipher;

    GameServer(String worldFile) {
        this.worldFile = worldFile;
    }

    public static void main(String[] args) throws IOException {
        String world = args.length > 0 ? args[0] : "stubs/world.txt";
        int port = args.length > 1 ? Integer.parseInt(args[1]) : RelayConfig.DEFAULT_PORT;
        final GameServer server = new GameServer(world);
        ServerSocket listener = new ServerSocket(port, 4, InetAddress.getByName("127.0.0.1"));
        System.out.println("listening on 127.0.0.1:" + port + ", world " + world);
        Thread console = new Thread() {
            public void run() {
                server.readConsole();
            }
        };
        console.setDaemon(true);
        console.start();
        while (true) {
            Socket s = listener.accept();
            try {
                server.serve(s);
            } catch (IOException e) {
                System.out.println("link error: " + e);
            }
            server.close();
            System.out.println("client gone");
        }
    }

    /** Key exchange, then one request per line until the client leaves. */
    void serve(Socket s) throws IOException {
        DataInputStream in = new DataInputStream(s.getInputStream());
        DataOutputStream o = new DataOutputStream(s.getOutputStream());
        if (in.readUnsignedByte() != 0xE5) throw new IOException("bad hello");
        byte[] hello = new byte[in.readUnsignedShort()];
        in.readFully(hello);
        byte[] header = SessionCipher.header;
        if (hello.length != header.length + 18) throw new IOException("bad hello");
        for (int i = 0; i < header.length; i++) {
            if (hello[i] != header[i]) throw new IOException("bad hello");
        }
        byte[] clientRandom = new byte[16];
        System.arraycopy(hello, header.length + 2, clientRandom, 0, 16);
        byte[] serverRandom = SessionCipher.randomKey();
        byte[] reply = new byte[header.length + 17];
        System.arraycopy(header, 0, reply, 0, header.length);
        reply[header.length] = 0; // flag 0: our random block follows
        System.arraycopy(serverRandom, 0, reply, header.length + 1, 16);
        o.writeByte(0xE5);
        o.writeShort(reply.length);
        o.write(reply);
        o.flush();
        SessionCipher[] ciphers = SessionCipher.createCiphers(clientRandom, serverRandom);
        synchronized (this) {
            socket = s;
            out = o;
            sendCipher = ciphers[1];
        }
        System.out.println("client connected");

        SessionCipher readCipher = ciphers[0];
        ByteArrayOutputStream line = new ByteArrayOutputStream();
        int b;
        while ((b = in.read()) >= 0) {
            b = readCipher.xorByte((byte) b);
            if (b != '\n') {
                line.write(b);
                continue;
            }
            String request = new String(line.toByteArray(), "UTF-8");
            line.reset();
            System.out.println("> " + request);
            answer(request);
        }
    }

    private synchronized void answer(String request) throws IOException {
        String[] f = StringUtil.split(request, ' ');
        if (f.length == 0) return;
        String[] item = fields("item bag " + (f.length > 3 ? f[3] : "-") + " ");
        String tplLine = item == null ? null : find("itemtpl " + item[3] + " ");
        String[] tpl = tplLine == null ? null : StringUtil.split(tplLine, ' ');
        if (f[0].equals("sendLogin") && f.length > 2 && f[1].length() > 0 && f[2].length() > 0) {
            Vector lines = login();
            for (int i = 0; i < lines.size(); i++) send((String) lines.elementAt(i));
        } else if (f[0].equals("changeZone") && f.length > 1) {
            send("zone " + f[1]);
        } else if (f[0].equals("requestChangeMap") && f.length > 1) {
            send("map " + f[1]);
            sendAll("waypoint " + f[1] + " ");
            String[] kinds = {"npc ", "char ", "mob ", "ground "};
            for (int i = 0; find("map " + f[1] + " ") != null && i < kinds.length; i++) sendAll(kinds[i]);
        } else if (request.startsWith("sendItemUse 0 1 ") && item != null) {
            if (item[3].equals("193") || item[3].equals("194")) send(capsuleMaps());
            if (tpl != null && !tpl[4].equals("0")) send("timer " + tpl[4] + " " + tpl[5]);
        } else if ((request.startsWith("sendItemUse 2 1 ") || request.startsWith("sendSlotAction 1 1 ")) && item != null) {
            tell("empty bag " + f[3]);
        } else if (request.startsWith("sendSlotAction 0 1 ") && tpl != null) {
            send("confirm " + f[3] + " Bán " + MessageHandler.rest(tplLine, 6) + "?");
        } else if (request.startsWith("sendAction 1 ") && f.length > 2) {
            String line = find("item bag " + f[2] + " ");
            int slot = free("box", 3);
            if (line != null && slot >= 0) {
                tell("empty bag " + f[2]);
                tell("item box " + slot + line.substring(("item bag " + f[2]).length()));
            }
        } else if (f[0].equals("requestPickItem") && f.length > 1) {
            String[] g = fields("ground " + f[1] + " ");
            int slot = free("bag", 1);
            if (g != null && slot >= 0) {
                tell("pick " + f[1]);
                tell("item bag " + slot + " " + g[2] + " " + g[3]);
            }
        } else if (f[0].equals("changeFlag") && f.length > 2 && find("me ") != null) {
            send("flag " + fields("me ")[1] + " " + f[2]);
        } else if (request.equals("sendCommand 3") || request.equals("sendMenuSelect 16 0")) {
            send("panel " + count(f[0].equals("sendCommand") ? "item box " : "itemtpl "));
        } else if (f[0].equals("requestZoneList")) {
            sendAll("zones ");
        }
    }

    /** The first world line that starts with the prefix, null when none. */
    private String find(String prefix) {
        for (int i = 0; i < world.size(); i++) {
            if (((String) world.elementAt(i)).startsWith(prefix)) return (String) world.elementAt(i);
        }
        return null;
    }

    /** The fields of the first world line that starts with the prefix, null when none. */
    private String[] fields(String prefix) {
        String line = find(prefix);
        return line == null ? null : StringUtil.split(line, ' ');
    }

    /** How many world lines start with the prefix (the box's items, the shop's goods). */
    private int count(String prefix) {
        int n = 0;
        for (int i = 0; i < world.size(); i++) {
            if (((String) world.elementAt(i)).startsWith(prefix)) n++;
        }
        return n;
    }

    /** Drops the world lines that start with the prefix. */
    private void remove(String prefix) {
        for (int i = world.size() - 1; i >= 0; i--) {
            if (((String) world.elementAt(i)).startsWith(prefix)) world.removeElementAt(i);
        }
    }

    /** Sends the world lines that start with the prefix. */
    private void sendAll(String prefix) throws IOException {
        for (int i = 0; i < world.size(); i++) {
            if (((String) world.elementAt(i)).startsWith(prefix)) send((String) world.elementAt(i));
        }
    }

    /** "capsule <mapId>..." listing every map the world names. */
    private String capsuleMaps() {
        StringBuffer sb = new StringBuffer("capsule");
        for (int i = 0; i < world.size(); i++) {
            String[] w = StringUtil.split((String) world.elementAt(i), ' ');
            if (w[0].equals("mapname") && w.length > 1) sb.append(' ').append(w[1]);
        }
        return sb.toString();
    }

    /** The first empty slot of the bag or the box (field n of the bagsize line is its size), -1 when full. */
    private int free(String where, int n) {
        String[] size = fields("bagsize ");
        for (int i = 0; size != null && i < Integer.parseInt(size[n]); i++) {
            if (find("item " + where + " " + i + " ") == null) return i;
        }
        return -1;
    }

    /**
     * Applies a line sent to the client to the world held here: a bagsize line empties the bag, body
     * and box; an item, ground or itemtpl line replaces the one with its slot or id; empty and pick
     * remove one.
     */
    synchronized void keep(String line) {
        String[] f = StringUtil.split(line, ' ');
        String k = f[0];
        if (k.equals("bagsize")) {
            remove("item ");
            remove("bagsize ");
        } else if ((k.equals("item") || k.equals("empty")) && f.length > 2) {
            remove("item " + f[1] + " " + f[2] + " ");
        } else if ((k.equals("ground") || k.equals("pick") || k.equals("itemtpl")) && f.length > 1) {
            remove((k.equals("itemtpl") ? "itemtpl " : "ground ") + f[1] + " ");
        } else {
            return;
        }
        if (!k.equals("empty") && !k.equals("pick")) world.addElement(line);
    }

    /** Keeps the line in the world and sends it. */
    private synchronized void tell(String line) throws IOException {
        keep(line);
        send(line);
    }

    /** A login: lays the world anew from the world file (without blank and '#' lines) and returns its lines. */
    synchronized Vector login() throws IOException {
        world.removeAllElements();
        BufferedReader r = new BufferedReader(new InputStreamReader(new FileInputStream(worldFile), "UTF-8"));
        try {
            for (String l = r.readLine(); l != null; l = r.readLine()) {
                if (l.trim().length() > 0 && !l.startsWith("#")) world.addElement(l);
            }
        } finally {
            r.close();
        }
        return (Vector) world.clone();
    }

    /** Sends one line to the client, if one is connected. */
    synchronized void send(String text) throws IOException {
        if (out == null) return;
        byte[] data = (text + "\n").getBytes("UTF-8");
        for (int i = 0; i < data.length; i++) data[i] = sendCipher.xorByte(data[i]);
        out.write(data);
        out.flush();
    }

    synchronized void close() {
        try {
            if (socket != null) socket.close();
        } catch (IOException e) {
        }
        socket = null;
        out = null;
    }

    void readConsole() {
        try {
            BufferedReader r = new BufferedReader(new InputStreamReader(System.in, "UTF-8"));
            for (String l = r.readLine(); l != null; l = r.readLine()) {
                try {
                    if (l.trim().equals("disconnect")) close();
                    else if (out == null) System.out.println("no client");
                    else tell(l);
                } catch (IOException e) {
                    System.out.println("send failed: " + e);
                }
            }
        } catch (IOException e) {
            System.out.println("console: " + e);
        }
    }
}

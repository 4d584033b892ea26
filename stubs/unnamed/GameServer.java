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
 * Serves one client at a time on loopback. Prints each request line it receives; sends the
 * world file after a login, "zone <id>" for changeZone, "map <id>" for requestChangeMap, the
 * world's map ids ("capsule <id>...") when a flying capsule in the bag is used, the box panel
 * ("panel <box items>") for "sendCommand 3" and the shop panel ("panel <item templates>") for
 * "sendMenuSelect 16 0", the world's "zones" line for requestZoneList, and every line typed on
 * stdin ("disconnect" alone closes the link).
 */
public class GameServer {
    private final String worldFile;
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

    private void answer(String request) throws IOException {
        String[] f = StringUtil.split(request, ' ');
        if (f.length == 0) return;
        if (f[0].equals("sendLogin") && f.length > 2 && f[1].length() > 0 && f[2].length() > 0) {
            sendWorld();
        } else if (f[0].equals("changeZone") && f.length > 1) {
            send("zone " + f[1]);
        } else if (f[0].equals("requestChangeMap") && f.length > 1) {
            send("map " + f[1]);
        } else if (f[0].equals("sendItemUse") && f.length > 3 && isCapsule(f[3])) {
            send(capsuleMaps());
        } else if (request.equals("sendCommand 3") || request.equals("sendMenuSelect 16 0")) {
            send("panel " + count(f[0].equals("sendCommand") ? "item box " : "itemtpl "));
        } else if (f[0].equals("requestZoneList")) {
            Vector lines = worldLines();
            for (int i = 0; i < lines.size(); i++) {
                if (((String) lines.elementAt(i)).startsWith("zones ")) send((String) lines.elementAt(i));
            }
        }
    }

    /** Whether the world file's bag slot holds a flying capsule (item 193 or 194). */
    private boolean isCapsule(String slot) throws IOException {
        Vector lines = worldLines();
        for (int i = 0; i < lines.size(); i++) {
            String[] w = StringUtil.split((String) lines.elementAt(i), ' ');
            if (w[0].equals("item") && w.length > 3 && w[1].equals("bag") && w[2].equals(slot)) {
                return w[3].equals("193") || w[3].equals("194");
            }
        }
        return false;
    }

    /** How many world file lines start with the prefix (the box's items, the shop's goods). */
    private int count(String prefix) throws IOException {
        Vector lines = worldLines();
        int n = 0;
        for (int i = 0; i < lines.size(); i++) {
            if (((String) lines.elementAt(i)).startsWith(prefix)) n++;
        }
        return n;
    }

    /** "capsule <mapId>..." listing every map the world file names. */
    private String capsuleMaps() throws IOException {
        StringBuffer sb = new StringBuffer("capsule");
        Vector lines = worldLines();
        for (int i = 0; i < lines.size(); i++) {
            String[] w = StringUtil.split((String) lines.elementAt(i), ' ');
            if (w[0].equals("mapname") && w.length > 1) sb.append(' ').append(w[1]);
        }
        return sb.toString();
    }

    private void sendWorld() throws IOException {
        Vector lines = worldLines();
        for (int i = 0; i < lines.size(); i++) send((String) lines.elementAt(i));
    }

    /** The world file's lines, without blank and '#' lines. */
    private Vector worldLines() throws IOException {
        Vector lines = new Vector();
        BufferedReader r = new BufferedReader(new InputStreamReader(new FileInputStream(worldFile), "UTF-8"));
        try {
            for (String l = r.readLine(); l != null; l = r.readLine()) {
                if (l.trim().length() > 0 && !l.startsWith("#")) lines.addElement(l);
            }
        } finally {
            r.close();
        }
        return lines;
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
                    else send(l);
                } catch (IOException e) {
                    System.out.println("send failed: " + e);
                }
            }
        } catch (IOException e) {
            System.out.println("console: " + e);
        }
    }
}

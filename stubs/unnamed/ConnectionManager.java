// Stand-in for the game client's network connection (one text line per message, over the relay link).
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

public class ConnectionManager implements Runnable {
    private static ConnectionManager primary = new ConnectionManager();
    private static ConnectionManager secondary = new ConnectionManager();

    /** An inactive manager never connects. */
    public boolean active = true;
    /** True while a connect attempt runs. */
    public boolean connecting;

    private MessageHandler handler;
    private RelayConnection link;
    /** Lines sent while connecting; written once the link is up. */
    private final Vector pending = new Vector();

    public static ConnectionManager getPrimary() {
        return primary;
    }

    public static ConnectionManager get() {
        return getPrimary();
    }

    public static ConnectionManager getSecondary() {
        return secondary;
    }

    public void setHandler(MessageHandler handler) {
        this.handler = handler;
    }

    public synchronized boolean isConnected() {
        return link != null;
    }

    /** Starts connecting to the first configured relay, unless connected or connecting. */
    public synchronized void connect() {
        if (!active || connecting || link != null) return;
        connecting = true;
        new Thread(this).start();
    }

    public void disconnect() {
        RelayConnection l;
        synchronized (this) {
            l = link;
            pending.removeAllElements();
        }
        if (l != null) l.closeStreams(); // the reader thread then reports the drop
    }

    /** Sends a map object as the request "sendEntity <x> <y>" (GameActions.sendPacket). */
    public void send(Entity e) {
        send("sendEntity " + e.getX() + " " + e.getY());
    }

    /** Sends one line; while connecting it is queued, with no link it is dropped. */
    public synchronized void send(String line) {
        if (link == null) {
            if (connecting) pending.addElement(line);
            return;
        }
        write(line);
    }

    private void write(String line) {
        try {
            byte[] data = (line + "\n").getBytes("UTF-8");
            SessionCipher c = link.ciphers[0];
            for (int i = 0; i < data.length; i++) data[i] = c.xorByte(data[i]);
            DataOutputStream out = link.output;
            out.write(data);
            out.flush();
        } catch (Exception e) {
            link.closeStreams();
        }
    }

    /** Connects (a failure or a relay's refusal is a notice), then reads lines until the link drops. */
    public void run() {
        String entry = RelayConfig.relays;
        if (entry.indexOf(',') >= 0) entry = entry.substring(0, entry.indexOf(','));
        entry = entry.trim();
        int colon = entry.lastIndexOf(':');
        RelayConnection l = null;
        try {
            l = RelayConnection.connect(entry.substring(0, colon), Integer.parseInt(entry.substring(colon + 1)));
            if (l.ciphers == null) {
                l.closeStreams();
                throw new IOException("relay refused: " + l.serverMessage);
            }
        } catch (Exception e) {
            System.out.println("connect failed: " + e);
            GameState.notifier.show(l != null ? l.serverMessage : "Mất kết nối", 0);
            if (Game.loader != null) Game.loader.hideLoader();
            synchronized (this) {
                connecting = false;
                pending.removeAllElements();
            }
            return;
        }
        DataInputStream in = l.input;
        synchronized (this) {
            link = l;
            connecting = false;
            for (int i = 0; i < pending.size(); i++) write((String) pending.elementAt(i));
            pending.removeAllElements();
        }
        SessionCipher c = l.ciphers[1];
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        try {
            while (true) {
                int b = in.read();
                if (b < 0) break;
                b = c.xorByte((byte) b);
                if (b != '\n') {
                    buf.write(b);
                    continue;
                }
                String line = new String(buf.toByteArray(), "UTF-8");
                buf.reset();
                try {
                    messageHandler().onMessage(line);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } catch (Exception e) {
        }
        synchronized (this) {
            if (link == l) link = null;
        }
        l.closeStreams();
        messageHandler().onDisconnected();
    }

    private MessageHandler messageHandler() {
        return handler != null ? handler : MessageHandler.getInstance();
    }
}

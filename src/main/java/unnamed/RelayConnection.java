package unnamed;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.io.Connector;
import javax.microedition.io.SocketConnection;
import javax.microedition.rms.RecordStore;

/**
 * One relay link: a TCP socket to a relay plus the {@link SessionCipher} pair
 * agreed in the key exchange. Owns the connect machinery and the cached
 * <i>preferred</i> relay record; the link state is left package-visible.
 */
final class RelayConnection implements Runnable {
    /** Relay endpoints. Format: {@code host1:port1,host2:port2,...}. */
    private static final String relayList = RelayConfig.relays;
    /** Upper bound on each per-relay connect attempt, in milliseconds. */
    private static final int CONNECT_TIMEOUT_MS = 10000;

    // Handshake state written by the connect thread, read/closed by the caller.
    SocketConnection socket;
    DataInputStream input;
    DataOutputStream output;
    /** [0] keyed with tag 'C', [1] keyed with tag 'S', once established. */
    SessionCipher[] ciphers;
    /** Message the relay sent instead of its random block, if any. */
    String serverMessage;

    private final String host;
    private final int port;
    /** Set (under the lock) once the connect attempt has finished, failed or not. */
    private boolean ready;
    /** Set if the caller gave up waiting; the connect thread must not keep the link. */
    private boolean abandoned;
    private IOException failure;

    private RelayConnection(String host, int port) {
        this.host = host;
        this.port = port;
    }

    /**
     * Connects to {@code host:port}. If that pair is one of the configured relays,
     * the relay remembered in {@code RecordStore "NRrelay1"} record 1 is tried
     * first, then the rest in listed order until one accepts; on success the
     * preferred index is written back if it moved. Any other pair gets a single
     * direct attempt.
     */
    static RelayConnection connect(String host, int port) throws IOException {
        String list = relayList;
        int count = list.length() == 0 ? 0 : countRelays(list);
        String[] hosts = new String[count];
        int[] ports = new int[count];
        int join = -1;

        int start = 0;
        for (int i = 0; i < count; i++) {
            int end = list.indexOf(',', start);
            if (end < 0) end = list.length();
            String entry = list.substring(start, end).trim();
            int colon = entry.lastIndexOf(':');
            hosts[i] = entry.substring(0, colon);
            ports[i] = Integer.parseInt(entry.substring(colon + 1));
            if (hosts[i].equals(host) && ports[i] == port) join = i;
            start = end + 1;
        }

        if (join < 0) {
            // Not a configured relay: one direct attempt.
            RelayConnection link = openRelay(host, port);
            if (link == null) throw new IOException("connect failed");
            return link;
        }

        int preferred = loadPreferredIndex(count);
        for (int pass = -1; pass < count; pass++) {
            int i = pass < 0 ? preferred : pass; // pass -1 = cached relay, first
            if (i < 0 || (pass >= 0 && i == preferred)) continue;
            RelayConnection link = openRelay(hosts[i], ports[i]);
            if (link != null) {
                if (i != preferred) savePreferredIndex(i);
                return link;
            }
        }
        throw new IOException("all relays failed");
    }

    private static int countRelays(String list) {
        int n = 1;
        for (int i = list.indexOf(','); i >= 0; i = list.indexOf(',', i + 1)) n++;
        return n;
    }

    /**
     * Opens and establishes one relay on a background thread, waiting at most
     * CONNECT_TIMEOUT_MS. On timeout or failure the link is marked abandoned,
     * closed, and null is returned.
     */
    private static RelayConnection openRelay(String host, int port) {
        RelayConnection link = new RelayConnection(host, port);
        new Thread(link).start();

        long deadline = System.currentTimeMillis() + CONNECT_TIMEOUT_MS;
        synchronized (link) {
            while (!link.ready) {
                long left = deadline - System.currentTimeMillis();
                if (left <= 0) break;
                try {
                    link.wait(left);
                } catch (InterruptedException e) {
                    break;
                }
            }
            if (link.ready && link.failure == null) return link;
            link.abandoned = true;
        }
        link.closeStreams();
        return null;
    }

    @Override
    public void run() {
        try {
            SocketConnection conn =
                    (SocketConnection) Connector.open("socket://" + host + ":" + port);
            synchronized (this) {
                socket = conn;
                if (abandoned) throw new IOException("abandoned");
            }
            DataOutputStream out = conn.openDataOutputStream();
            DataInputStream in = conn.openDataInputStream();
            synchronized (this) {
                output = out;
                input = in;
                if (abandoned) throw new IOException("abandoned");
            }

            // Key exchange: send our random block, read the relay's.
            byte[] clientRandom = SessionCipher.randomKey();
            byte[] hello = SessionCipher.buildHello(clientRandom);
            out.writeByte(0xE5);
            out.writeShort(hello.length);
            out.write(hello);
            out.flush();

            if (in.readByte() != (byte) 0xE5)
                throw new IOException("bad key reply");
            int keyLen = in.readUnsignedShort();
            if (keyLen > 1024) throw new IOException("bad key reply");
            byte[] keyBytes = new byte[keyLen];
            in.readFully(keyBytes);
            DataInputStream keyReply = new DataInputStream(
                    new ByteArrayInputStream(keyBytes));
            byte[] serverRandom = new byte[16];
            int encrypt = SessionCipher.readHelloReply(keyReply, serverRandom);
            if (encrypt == 0) {
                ciphers = SessionCipher.createCiphers(clientRandom, serverRandom);
            } else {
                serverMessage = keyReply.readUTF();
            }
            synchronized (this) {
                ready = true;
                notifyAll();
            }
        } catch (IOException e) {
            failWith(e);
        } catch (RuntimeException e) { // surface it as an IOException
            failWith(new IOException(e.toString()));
        }
    }

    private void failWith(IOException e) {
        synchronized (this) {
            failure = e;
            ready = true;
            notifyAll();
        }
        closeStreams();
    }

    void closeStreams() {
        DataInputStream in;
        DataOutputStream out;
        SocketConnection conn;
        synchronized (this) {
            in = input;
            out = output;
            conn = socket;
            input = null;
            output = null;
            socket = null;
        }
        try {
            if (in != null) in.close();
        } catch (IOException e) {
        }
        try {
            if (out != null) out.close();
        } catch (IOException e) {
        }
        try {
            if (conn != null) conn.close();
        } catch (IOException e) {
        }
    }

    /** Index of the cached relay, or -1 if there is no usable record yet. */
    private static int loadPreferredIndex(int count) {
        RecordStore store = null;
        try {
            store = RecordStore.openRecordStore("NRrelay1", false);
            byte[] rec = store.getRecord(1);
            int index = rec != null && rec.length > 0 ? rec[0] : -1;
            return index >= 0 && index < count ? index : -1;
        } catch (Exception e) {
            return -1; // no store yet, or it is damaged: plain list order
        } finally {
            closeStore(store);
        }
    }

    private static void savePreferredIndex(int index) {
        RecordStore store = null;
        try {
            store = RecordStore.openRecordStore("NRrelay1", true);
            byte[] rec = { (byte) index };
            if (store.getNumRecords() == 0) store.addRecord(rec, 0, 1);
            else store.setRecord(1, rec, 0, 1);
        } catch (Exception e) {
            // Best effort only.
        } finally {
            closeStore(store);
        }
    }

    static void closeStore(RecordStore store) {
        try {
            if (store != null) store.closeRecordStore();
        } catch (Exception e) {
        }
    }
}

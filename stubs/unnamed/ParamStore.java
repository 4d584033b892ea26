// Stand-in for the game client's small RMS key/value store (one record store per key).
package unnamed;

import javax.microedition.rms.RecordStore;

public class ParamStore {
    /** The value stored under key, or null when there is none. */
    public static byte[] getBytes(String key) {
        RecordStore store = null;
        try {
            store = RecordStore.openRecordStore(key, false);
            return store.getNumRecords() == 0 ? null : store.getRecord(1);
        } catch (Exception e) {
            return null;
        } finally {
            close(store);
        }
    }

    public static void setBytes(String key, byte[] data) {
        RecordStore store = null;
        try {
            store = RecordStore.openRecordStore(key, true);
            if (store.getNumRecords() == 0) store.addRecord(data, 0, data.length);
            else store.setRecord(1, data, 0, data.length);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            close(store);
        }
    }

    /** The string stored under key, or null when there is none. */
    public static String getString(String key) {
        byte[] data = getBytes(key);
        if (data == null) return null;
        try {
            return new String(data, "UTF-8");
        } catch (Exception e) {
            return new String(data);
        }
    }

    public static void setString(String key, String value) {
        try {
            setBytes(key, value.getBytes("UTF-8"));
        } catch (Exception e) {
            setBytes(key, value.getBytes());
        }
    }

    /** The int stored under key, or 0 when there is none. */
    public static int loadInt(String key) {
        byte[] d = getBytes(key);
        if (d == null || d.length < 4) return 0;
        return (d[0] & 0xff) << 24 | (d[1] & 0xff) << 16 | (d[2] & 0xff) << 8 | d[3] & 0xff;
    }

    public static void saveInt(String key, int value) {
        setBytes(key, new byte[] { (byte) (value >> 24), (byte) (value >> 16), (byte) (value >> 8), (byte) value });
    }

    private static void close(RecordStore store) {
        try {
            if (store != null) store.closeRecordStore();
        } catch (Exception e) {
        }
    }
}

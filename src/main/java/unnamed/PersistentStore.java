/*
 * Keeps int, long and string settings in three in-memory tables and mirrors them all into one
 * record of a MIDP record store. The record is read once when the singleton is built; every put
 * updates one table and then rewrites the whole record, so gets never touch storage. The record
 * holds three sections in the order ints, longs, strings, each a count followed by key/value
 * pairs, and load must read them in the same order save writes them. Booleans are kept as the ints
 * 1 and 0.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.microedition.rms.RecordStore;

public class PersistentStore {
    private static PersistentStore instance;
    private Hashtable intValues = new Hashtable();
    private Hashtable longValues = new Hashtable();
    private Hashtable stringValues = new Hashtable();
    private String storeName;
    /**
     * Set after the first load attempt, whether or not it succeeded, so load never reads the
     * record again.
     */
    private boolean loaded = false;
    
    private PersistentStore(String name) {
        this.storeName = name;
        load();
    }
    
    public static PersistentStore getInstance() {
        if (instance == null) {
            instance = new PersistentStore("Mod_DataBase");
        }
        return instance;
    }
    
    /**
     * Reads record 1 only. Any exception, including a truncated record, still marks the store
     * loaded, closes it and keeps whatever entries were read before it.
     */
    private synchronized void load() {
        if (loaded) return;
        RecordStore rs = null;
        try {
            rs = RecordStore.openRecordStore(storeName, true);
            
            // A new or empty store leaves every table empty, so each get returns its default.
            if (rs.getNumRecords() > 0) {
                // Record ids in a record store start at 1, and save only ever writes record 1.
                byte[] data = rs.getRecord(1);
                DataInputStream dis = new DataInputStream(new ByteArrayInputStream(data));
                
                int intCount = dis.readInt();
                for (int i = 0; i < intCount; i++) {
                    String key = dis.readUTF();
                    int value = dis.readInt();
                    intValues.put(key, new Integer(value));
                }
                
                int longCount = dis.readInt();
                for (int i = 0; i < longCount; i++) {
                    String key = dis.readUTF();
                    long value = dis.readLong();
                    longValues.put(key, new Long(value));
                }
                
                int strCount = dis.readInt();
                for (int i = 0; i < strCount; i++) {
                    String key = dis.readUTF();
                    String value = dis.readUTF();
                    stringValues.put(key, value);
                }
                
                dis.close();
            }
            
            rs.closeRecordStore();
            loaded = true;
        } catch (Exception e) {
            loaded = true;
            RelayConnection.closeStore(rs);
        }
    }
    
    private synchronized void save() {
        RecordStore rs = null;
        try {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            DataOutputStream dos = new DataOutputStream(baos);
            
            // Each count comes before its pairs so load knows how many key/value reads follow;
            // Hashtable key order varies, which does not matter since load refills the tables by
            // key.
            dos.writeInt(intValues.size());
            Enumeration intKeys = intValues.keys();
            while (intKeys.hasMoreElements()) {
                String key = (String) intKeys.nextElement();
                Integer value = (Integer) intValues.get(key);
                dos.writeUTF(key);
                dos.writeInt(value.intValue());
            }
            
            dos.writeInt(longValues.size());
            Enumeration longKeys = longValues.keys();
            while (longKeys.hasMoreElements()) {
                String key = (String) longKeys.nextElement();
                Long value = (Long) longValues.get(key);
                dos.writeUTF(key);
                dos.writeLong(value.longValue());
            }
            
            dos.writeInt(stringValues.size());
            Enumeration strKeys = stringValues.keys();
            while (strKeys.hasMoreElements()) {
                String key = (String) strKeys.nextElement();
                String value = (String) stringValues.get(key);
                dos.writeUTF(key);
                dos.writeUTF(value);
            }
            
            dos.flush();
            byte[] data = baos.toByteArray();
            dos.close();
            baos.close();
            
            rs = RecordStore.openRecordStore(storeName, true);
            // The first save adds the record, which becomes id 1; later saves overwrite it in
            // place.
            if (rs.getNumRecords() == 0) {
                rs.addRecord(data, 0, data.length);
            } else {
                rs.setRecord(1, data, 0, data.length);
            }
            rs.closeRecordStore();
        } catch (Exception e) {
            RelayConnection.closeStore(rs);
        }
    }
    
    public synchronized void putInt(String key, int value) {
        intValues.put(key, new Integer(value));
        save();
    }
    
    public synchronized int getInt(String key, int defaultValue) {
        Integer value = (Integer) intValues.get(key);
        return value == null ? defaultValue : value.intValue();
    }
    
    public synchronized void putLong(String key, long value) {
        longValues.put(key, new Long(value));
        save();
    }
    
    public synchronized long getLong(String key, long defaultValue) {
        Long value = (Long) longValues.get(key);
        return value == null ? defaultValue : value.longValue();
    }
    
    public synchronized void putString(String key, String value) {
        // null is stored as an empty string, so a later getString returns "" rather than its
        // default.
        stringValues.put(key, value == null ? "" : value);
        save();
    }
    
    public synchronized String getString(String key, String defaultValue) {
        String value = (String) stringValues.get(key);
        return value == null ? defaultValue : value;
    }
    
    public void putBoolean(String key, boolean value) {
        putInt(key, value ? 1 : 0);
    }
    
    public boolean getBoolean(String key, boolean defaultValue) {
        // The default is turned into 1 or 0 before the lookup, and any stored non-zero int reads
        // as true.
        return getInt(key, defaultValue ? 1 : 0) != 0;
    }
}

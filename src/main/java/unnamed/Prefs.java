/*
 * Static facade over the single PersistentStore instance, so callers read and write settings
 * without holding the store. Each put saves the whole store at once, and a get returns the given
 * default for a key that was never stored. The store is fetched, and so loaded, when this class is
 * initialised.
 */
package unnamed;

public class Prefs {
    private static final PersistentStore store = PersistentStore.getInstance();

    public static boolean getBoolean(String key, boolean defaultValue) {
        return store.getBoolean(key, defaultValue);
    }

    public static int getInt(String key, int defaultValue) {
        return store.getInt(key, defaultValue);
    }

    public static String getString(String key, String defaultValue) {
        return store.getString(key, defaultValue);
    }

    public static void putBoolean(String key, boolean value) {
        store.putBoolean(key, value);
    }

    public static void putInt(String key, int value) {
        store.putInt(key, value);
    }

    public static void putString(String key, String value) {
        store.putString(key, value);
    }

    public static long getLong(String key, long defaultValue) {
        return store.getLong(key, defaultValue);
    }

    public static void putLong(String key, long value) {
        store.putLong(key, value);
    }
}

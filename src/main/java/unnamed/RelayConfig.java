package unnamed;

/**
 * Relay settings. {@code relays} lists the relay endpoints RelayConnection tries, in the
 * format {@code host1:port1,host2:port2,...}; the first entry is also the address the
 * connection manager dials. The default is the stand-in server on this machine; the system
 * property {@code relays} overrides it.
 */
public class RelayConfig {
    /** Port of the stand-in game server, which is also the relay. */
    public static final int DEFAULT_PORT = 19128;

    public static String relays = setting("relays", "127.0.0.1:" + DEFAULT_PORT);

    private static String setting(String name, String fallback) {
        String value = null;
        try {
            value = System.getProperty(name);
        } catch (SecurityException e) {
        }
        return value == null || value.trim().length() == 0 ? fallback : value.trim();
    }
}

// Stand-in for the game client's clock and platform id.
package unnamed;

public class Clock {
    /** Platform the client runs on (2 = touch phone); 0 here, a desktop emulator. */
    public static int platform = 0;

    public static long now() {
        return System.currentTimeMillis();
    }
}

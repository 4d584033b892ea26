/*
 * Wraps Clock.now; hasElapsed is true once duration has passed since start, inclusive.
 */
package unnamed;

public class TimeUtil {
    public static long currentTime() {
        return Clock.now();
    }

    public static boolean hasElapsed(long start, long duration) {
        return currentTime() - start >= duration;
    }
}

// Stand-in for the game client's integer math helpers.
package unnamed;

public class MathUtil {
    public static int abs(int a) {
        return a < 0 ? -a : a;
    }

    public static int pow(int a, int n) {
        int r = 1;
        for (int i = 0; i < n; i++) r *= a;
        return r;
    }

    /** Integer square root (floor). */
    public static int sqrt(int a) {
        if (a <= 0) return 0;
        int r = (int) Math.sqrt(a);
        while (r * r > a) r--;
        while ((r + 1) * (r + 1) <= a) r++;
        return r;
    }

    public static int distance(int x1, int y1, int x2, int y2) {
        return sqrt((x2 - x1) * (x2 - x1) + (y2 - y1) * (y2 - y1));
    }

    /** Angle of the vector (dx, dy) in degrees, 0..359, counter-clockwise from +x. */
    public static int angle(int dx, int dy) {
        if (dx == 0 && dy == 0) return 0;
        int a = (int) Math.toDegrees(Math.atan2(dy, dx));
        return a < 0 ? a + 360 : a;
    }

    public static boolean rectContains(int rx, int ry, int rw, int rh, int px, int py) {
        return px >= rx && px <= rx + rw && py >= ry && py <= ry + rh;
    }
}

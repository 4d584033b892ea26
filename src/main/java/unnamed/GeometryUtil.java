/*
 * Computes whole-number distances; distance truncates the Euclidean result, so (0,0) to (3,4)
 * gives 5 and (0,0) to (1,1) gives 1.
 */
package unnamed;

public class GeometryUtil {
    public static int distance(int x1, int y1, int x2, int y2) {
        int dx = x2 - x1;
        int dy = y2 - y1;
        return (int)Math.sqrt(dx * dx + dy * dy);
    }

    public static int distanceBetween(Entity first, Entity second) {
        return MathUtil.distance(first.getX(), first.getY(), second.getX(), second.getY());
    }
}

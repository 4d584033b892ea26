/*
 * Walks the local player along a path from PathFinder by setting its moveTarget to one waypoint at
 * a time rather than placing it. startPath computes and simplifies the path, step is called
 * repeatedly to steer and advance, and reset clears the state; one shared instance holds it.
 */
package unnamed;

public class PathWalker {
    private static PathWalker instance;
    private ObjectList path = null;
    private int pathIndex = 0;
    private int targetX = 0;
    private int targetY = 0;

    private PathWalker() {}

    public static PathWalker getInstance() {
        if (instance == null) {
            instance = new PathWalker();
        }
        return instance;
    }

    public static PathWalker getDefault() {
        return getInstance();
    }

    public void startPath(Point start, Point end) {
        ObjectList newPath = PathFinder.findPath(start, end);
        if (newPath != null && newPath.size() > 0) {
            path = simplifyPath(newPath);
            pathIndex = 0;
            targetX = end.x * TileMap.tileSize + 24;
            targetY = end.y * TileMap.tileSize + 24;
        } else {
            reset();
        }
    }

    public void step() {
        if (path == null || Player.getLocal() == null) {
            return;
        }
        if (pathIndex >= path.size()) {
            reset();
            return;
        }
        int tileSize = TileMap.tileSize;
        int px = Player.getLocal().x;
        int py = Player.getLocal().y;
        Point target = (Point) path.get(pathIndex);
        // Waypoint pixels are the tile times tileSize plus 24, so tile (3,2) with a 24-pixel tile
        // gives (96,72).
        int targetPixelX = target.x * tileSize + 24;
        int targetPixelY = target.y * tileSize + 24;
        Player.getLocal().moveTarget = new Location(targetPixelX, targetPixelY);
        // The waypoint counts as reached once the truncated distance is within one tile; until
        // then the same target is set again on every call.
        if (GeometryUtil.distance(px, py, targetPixelX, targetPixelY) <= tileSize) {
            pathIndex++;
        }
    }

    // Drops intermediate points lying on a straight line, but keeps one at least every 5 tiles.
    private ObjectList simplifyPath(ObjectList original) {
        // Comparison is against the last kept point, not the previous original point; for a
        // straight run from (0,0) to (7,0), (6,0) is the first point more than 5 Manhattan steps
        // away, so the result is (0,0), (6,0), (7,0).
        if (original == null || original.size() <= 2) {
            return original;
        }
        ObjectList simplified = new ObjectList();
        simplified.add(original.get(0));
        int i = 1;
        while (i < original.size() - 1) {
            Point prev = (Point) simplified.get(simplified.size() - 1);
            Point curr = (Point) original.get(i);
            Point next = (Point) original.get(i + 1);
            int distance = Math.abs(curr.x - prev.x) + Math.abs(curr.y - prev.y);
            if (!isCollinear(prev, curr, next) || distance > 5) {
                simplified.add(curr);
            }
            i++;
        }
        simplified.add(original.get(original.size() - 1));
        return simplified;
    }

    private boolean isCollinear(Point p1, Point p2, Point p3) {
        // A zero cross product of p2-p1 and p3-p1 means the three points lie on one line.
        int crossProduct = (p2.x - p1.x) * (p3.y - p1.y) - (p2.y - p1.y) * (p3.x - p1.x);
        return crossProduct == 0;
    }

    public void reset() {
        path = null;
        pathIndex = 0;
        targetX = 0;
        targetY = 0;
    }

    public boolean isWalking() {
        return path != null && pathIndex < path.size();
    }
}

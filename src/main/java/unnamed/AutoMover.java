/*
 * Moves the local player along a path from PathFinder by placing it directly on waypoints, one
 * jump per call. setRoute stores the path and starts the clock, update is meant to be called
 * repeatedly and waits at least 30 units of Clock.now between jumps, and reset or reaching the end
 * clears the state. One shared instance holds the path, index and last move time.
 */
package unnamed;

public class AutoMover {
    private static AutoMover instance;
    private ObjectList path = null;
    private int pathIndex = 0;
    private long lastMoveTime = 0L;

    private AutoMover() {}

    public static AutoMover getInstance() {
        if (instance == null) {
            instance = new AutoMover();
        }
        return instance;
    }

    public static AutoMover getDefault() {
        return getInstance();
    }

    public void setRoute(Point start, Point end) {
        path = PathFinder.findPath(start, end);
        if (path != null) {
            pathIndex = 0;
            lastMoveTime = Clock.now();
        }
    }

    public void update() {
        if (path == null) {
            return;
        }
        if (Clock.now() - lastMoveTime < 30L) {
            return;
        }
        if (pathIndex >= path.size()) {
            reset();
            return;
        }
        // Jumps three waypoints per move, clamped to the last one; for a path of 8 points the
        // targets are indices 3, 6 and 7, then pathIndex is 9 and the next call resets.
        int jump = 3;
        int targetIndex = pathIndex + jump;
        if (targetIndex > path.size() - 1) {
            targetIndex = path.size() - 1;
        }
        Point target = (Point) path.get(targetIndex);
        sendMove(target.x, target.y);
        pathIndex += jump;
        lastMoveTime = Clock.now();
    }

    // Places the local player directly on the given tile and reports the new position.
    private void sendMove(int tx, int ty) {
        try {
            int pixelX = tx * 24;
            int pixelY = ty * 24 + 24;
            Player local = Player.getLocal();
            if (local != null) {
                local.moveTarget = null;
                local.x = pixelX;
                local.y = pixelY;
                PacketSender sender = PacketSender.getInstance();
                if (sender != null) {
                    sender.sendPosition();
                }
            }
        } catch (Exception e) {}
    }

    public void reset() {
        path = null;
        pathIndex = 0;
        lastMoveTime = 0L;
    }

    public boolean isActive() {
        return path != null && pathIndex < path.size();
    }
}

package unnamed;

/**
 * Shortest tile path on the current map (TileMap.tiles, row-major, TileMap.columns wide).
 * A tile is passable when it is empty (id 0). The tiles are the ones a character stands in
 * (AutoMover puts its feet at the tile's bottom): a solid start or end tile, the ground below a
 * character's or monster's feet, stands for the tile above it, and the end is allowed whatever
 * it holds.
 */
public class PathFinder {
    private static final int[] DX = {1, -1, 0, 0};
    private static final int[] DY = {0, 0, 1, -1};

    /**
     * Breadth-first search over the four neighbours of each tile. Returns the tiles from start to
     * end, both included, or null when either lies outside the map or no path joins them.
     */
    public static ObjectList findPath(Point start, Point end) {
        int cols = TileMap.columns;
        if (TileMap.tiles == null || cols <= 0 || start == null || end == null) {
            return null;
        }
        int rows = TileMap.tiles.length / cols;
        if (!inside(start, cols, rows) || !inside(end, cols, rows)) {
            return null;
        }
        int from = standing(start.y * cols + start.x, cols);
        int to = standing(end.y * cols + end.x, cols);
        int[] previous = new int[cols * rows];
        for (int i = 0; i < previous.length; i++) {
            previous[i] = -1;
        }
        previous[from] = from;
        int[] queue = new int[cols * rows];
        int head = 0;
        int tail = 0;
        queue[tail++] = from;
        while (head < tail && previous[to] == -1) {
            int cell = queue[head++];
            int cx = cell % cols;
            int cy = cell / cols;
            for (int d = 0; d < 4; d++) {
                int nx = cx + DX[d];
                int ny = cy + DY[d];
                if (nx < 0 || ny < 0 || nx >= cols || ny >= rows) {
                    continue;
                }
                int next = ny * cols + nx;
                if (previous[next] != -1 || (TileMap.tiles[next] != 0 && next != to)) {
                    continue;
                }
                previous[next] = cell;
                queue[tail++] = next;
            }
        }
        if (previous[to] == -1) {
            return null;
        }
        ObjectList path = new ObjectList();
        for (int cell = to; ; cell = previous[cell]) {
            path.insert(0, new Point(cell % cols, cell / cols));
            if (cell == from) {
                break;
            }
        }
        return path;
    }

    /** The tile above a solid tile (not on the top row), else the tile itself. */
    private static int standing(int cell, int cols) {
        return cell >= cols && TileMap.tiles[cell] != 0 ? cell - cols : cell;
    }

    private static boolean inside(Point p, int cols, int rows) {
        return p.x >= 0 && p.y >= 0 && p.x < cols && p.y < rows;
    }
}

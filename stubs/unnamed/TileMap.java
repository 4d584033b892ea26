// Stand-in for the game client's tile map: the current map, zone and tiles, and the map names.
package unnamed;

import javax.microedition.lcdui.Image;

public class TileMap {
    public static final int T_SOLID = 2;

    public static int mapId = -1;
    public static String mapName = "";
    public static int zoneId;
    /** Level band of the map. */
    public static int level;
    /** Map names by map id, from the server's "mapname" lines. */
    public static String[] mapNames = new String[0];
    /** Waypoints (Location with mapId) of the current map. */
    public static ItemList waypoints = new ItemList("waypoints");
    /** Map ids offered by an open flying capsule, null when none is open. */
    public static int[] capsuleMaps;
    public static byte tileSize = 24;
    public static int columns;
    public static int rows;
    /** Tile ids, row-major (0 = empty sky, passable). */
    public static int[] tiles;
    public static Image shadowImage = Image.createImage(12, 4);

    public static int pixelWidth() {
        return columns * tileSize;
    }

    public static int pixelHeight() {
        return rows * tileSize;
    }

    /** Whether the tile at pixel (px, py) has all bits of type (a non-empty tile is T_SOLID). */
    public static boolean isTileType(int px, int py, int type) {
        if (tiles == null || px < 0 || py < 0) return false;
        int cx = px / tileSize;
        int cy = py / tileSize;
        if (cx >= columns || cy >= rows) return false;
        int t = tiles[cy * columns + cx] != 0 ? T_SOLID : 0;
        return (t & type) == type;
    }

    /** Paints tile id `tile` at tile cell (cx, cy), in map pixels. */
    public static void paintTile(DrawSurface g, int tile, int cx, int cy) {
        g.setColor(0x6b4a2b + (tile & 7) * 0x080808);
        g.fillRect(cx * tileSize, cy * tileSize, tileSize, tileSize);
    }

    /** Enters a map of the given size (tiles kept when the size is the same), with no waypoints or capsule list yet. */
    public static void setMap(int id, String name, int cols, int rowCount) {
        mapId = id;
        mapName = name;
        if (id >= mapNames.length) {
            String[] n = new String[id + 1];
            System.arraycopy(mapNames, 0, n, 0, mapNames.length);
            mapNames = n;
        }
        mapNames[id] = name;
        if (tiles == null || cols != columns || rowCount != rows) tiles = new int[cols * rowCount];
        columns = cols;
        rows = rowCount;
        waypoints.removeAllElements();
        capsuleMaps = null;
    }
}

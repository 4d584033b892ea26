// Stand-in for the game client's map point: a move target or a waypoint to a neighbour map.
package unnamed;

public class Location {
    public int x;
    public int y;
    /** For a waypoint, the map it leads to; -1 for a plain point. */
    public int mapId = -1;
    public String name;

    public Location(int x, int y) {
        this.x = x;
        this.y = y;
    }
}

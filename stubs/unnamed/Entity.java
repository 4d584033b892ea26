// Stand-in for the game client's map object: anything placed on the map at a pixel position.
package unnamed;

public class Entity {
    public int x;
    public int y;
    public int width = 24;
    public int height = 32;

    public int getX() {
        return x;
    }

    public int getY() {
        return y;
    }
}

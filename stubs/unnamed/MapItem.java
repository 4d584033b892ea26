// Stand-in for the game client's object lying on the map: an item on the ground or a background piece.
package unnamed;

public class MapItem extends Entity {
    /** The item shown with its quantity; null for a background piece. */
    public Item item;
    public int color = 0x606060;

    /** Paints the piece as a box standing on (x, y); keeps the caller's colour. */
    public void paint(DrawSurface g) {
        int old = g.g.getColor();
        g.setColor(color);
        g.fillRect(x - width / 2, y - height, width, height);
        g.setColor(old);
    }
}

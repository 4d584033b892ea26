// Stand-in for the game client's object lying on the map: an item on the ground or a background piece.
package unnamed;

public class MapItem extends Entity {
    /** The item shown with its quantity; null for a background piece. */
    public Item item;
    public int color = 0x606060;

    public void paint(DrawSurface g) {
        g.setColor(color);
        g.fillRect(x - width / 2, y - height, width, height);
    }
}

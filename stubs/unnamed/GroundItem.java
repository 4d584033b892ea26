// Stand-in for the game client's item dropped on the ground, to be picked up.
package unnamed;

public class GroundItem extends MapItem {
    /** The server's key for this ground item. */
    public int itemId;
    public ItemTemplate template;
    /** Character id allowed to pick it, -1 = anyone. */
    public int ownerId = -1;

    public GroundItem(int itemId, ItemTemplate template, int quantity, int x, int y, int ownerId) {
        this.itemId = itemId;
        this.template = template;
        this.item = new Item(template, -1, quantity);
        this.x = x;
        this.y = y;
        this.ownerId = ownerId;
        this.width = 12;
        this.height = 12;
    }
}

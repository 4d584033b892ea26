// Stand-in for the game client's item (in the bag, the body, the box or on the ground).
package unnamed;

public class Item {
    public ItemTemplate info;
    public ItemOption[] options = new ItemOption[0];
    /** Index of the item in its container. */
    public int slot;
    public int quantity = 1;

    public Item(ItemTemplate info, int slot, int quantity) {
        this.info = info;
        this.slot = slot;
        this.quantity = quantity;
    }
}

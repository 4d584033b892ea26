// Stand-in for the game client's item template (what an item id is).
package unnamed;

import java.util.Hashtable;

public class ItemTemplate {
    /** Templates by id, filled from the server's "itemtpl" lines. */
    public static Hashtable table = new Hashtable();

    public short id;
    public String name;
    /** Equipment slot type 0..4 for wearables; other values for other kinds. */
    public int type;
    /** 6 = bean, used by the bean helpers. */
    public byte category;
    public int rank;
    /** Effect timer (CountdownTimer type) that using this item starts, 0 = none. */
    public int iconId;

    public ItemTemplate(int id, String name, int type, int category, int rank) {
        this.id = (short) id;
        this.name = name;
        this.type = type;
        this.category = (byte) category;
        this.rank = rank;
    }

    /** The known template, or a nameless one for an id nothing described. */
    public static ItemTemplate get(int id) {
        ItemTemplate t = (ItemTemplate) table.get(new Integer(id));
        if (t == null) {
            t = new ItemTemplate(id, "#" + id, -1, 0, 0);
            table.put(new Integer(id), t);
        }
        return t;
    }
}

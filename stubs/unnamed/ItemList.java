// Stand-in for the game client's named list (a Vector with a name).
package unnamed;

import java.util.Vector;

public class ItemList extends Vector {
    public String name;

    public ItemList() {
        this("");
    }

    public ItemList(String name) {
        this.name = name;
    }
}

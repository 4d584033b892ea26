// Stand-in for the game client's open NPC panel (shop, box, upgrade), set by the server's "panel" line.
package unnamed;

public class Zone {
    /** True once the server has filled the panel. */
    public boolean ready;
    /** Number of entries the panel holds. */
    public int slot;
    public int selected = -1;

    public void clearSelection() {
        selected = -1;
    }

    public void refresh() {
        selected = -1;
    }
}

// Stand-in for the game client's clan member list entry.
package unnamed;

import java.util.Vector;

public class PlayerEntry {
    /** The clan member list, filled from the server's "clan" lines. */
    public static Vector entries = new Vector();

    public int id;
    public String name;
    public long hp;
    public long maxHp;
}

// Stand-in for the game client's queue of server answers still to apply to a character.
package unnamed;

import java.util.Vector;

public class PendingAction {
    public static Vector pending = new Vector();

    /** 0 = session/dialog answer, other = position answer. */
    public int type;
    public boolean done;
    public boolean flag;
    public int playerId;
    public int value;
    public int newValue;
}

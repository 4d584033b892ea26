// Stand-in for the game client's on-screen message log (notices and chat lines, newest last).
package unnamed;

import java.util.Vector;

public class MessageLog {
    public static final int MAX = 50;
    /** Shown lines (String), oldest first. */
    public Vector lines = new Vector();
    /** The type given with each line (0 = notice). */
    public Vector types = new Vector();

    public void show(String text, int type) {
        if (text == null) return;
        lines.addElement(text);
        types.addElement(new Integer(type));
        while (lines.size() > MAX) {
            lines.removeElementAt(0);
            types.removeElementAt(0);
        }
    }
}

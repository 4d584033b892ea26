// Stand-in for the game client's on-screen message log (notices and chat lines, newest last).
package unnamed;

import java.util.Vector;

public class MessageLog {
    public static final int MAX = 50;
    /** The newest lines painted, for SHOWN_MS after the newest came. */
    public static final int SHOWN = 3, SHOWN_MS = 6000;
    /** Shown lines (String), oldest first. */
    public Vector lines = new Vector();
    /** The type given with each line (0 = notice). */
    public Vector types = new Vector();
    private long lastAt;

    public void show(String text, int type) {
        if (text == null) return;
        lines.addElement(text);
        types.addElement(new Integer(type));
        lastAt = Clock.now();
        while (lines.size() > MAX) {
            lines.removeElementAt(0);
            types.removeElementAt(0);
        }
    }

    /** Paints the newest lines at the top left of the screen, newest last, while they are fresh. */
    public void paint(DrawSurface g) {
        if (Clock.now() - lastAt > SHOWN_MS) return;
        synchronized (lines) {
            int first = Math.max(0, lines.size() - SHOWN);
            for (int i = first; i < lines.size(); i++) {
                Fonts.small.drawString(g, (String) lines.elementAt(i), 10, 20 + (i - first) * 12, 0, Fonts.textStyle);
            }
        }
    }
}

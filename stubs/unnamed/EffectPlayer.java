// Stand-in for the game client's effect player: an effect shown on a character for a number of loops.
package unnamed;

import java.util.Vector;

public class EffectPlayer {
    /** Frames one loop of an effect lasts. */
    static final int LOOP_FRAMES = 10;
    /** Running effects, each {Integer id, Player target, int[] {framesLeft}}. */
    public static final Vector running = new Vector();

    public static void play(int effectId, Player target, int loops) {
        if (target == null) return;
        running.addElement(new Object[] {new Integer(effectId), target, new int[] {loops * LOOP_FRAMES}});
    }

    /** Draws each running effect as a ring on its target (world coordinates) and ages it by a frame. */
    public static void paint(DrawSurface g) {
        for (int i = running.size() - 1; i >= 0; i--) {
            Object[] e = (Object[]) running.elementAt(i);
            Player p = (Player) e[1];
            int[] left = (int[]) e[2];
            int r = 10 + (left[0] % LOOP_FRAMES) * 2;
            g.setColor(0x80C0FF);
            g.g.drawArc(p.x - r, p.y - 20 - r, 2 * r, 2 * r, 0, 360);
            if (--left[0] <= 0) running.removeElementAt(i);
        }
    }
}

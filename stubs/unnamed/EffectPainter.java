// Stand-in for the game client's small icon painter (flag and status icons, via the image table).
package unnamed;

public class EffectPainter {
    public static void paint(DrawSurface g, int iconId, int x, int y, int transform, int anchor) {
        ImageTable.draw(g, iconId, x, y, transform, anchor);
    }
}

// Stand-in for the game client's panel box drawing.
package unnamed;

public class PanelRenderer {
    /** A filled box with a border; color -1 takes the default panel colour. */
    public static void drawPanel(DrawSurface g, int x, int y, int w, int h, int color, boolean border) {
        g.setColor(color == -1 ? 0x7A4A22 : color);
        g.fillRect(x, y, w, h);
        if (border) {
            g.setColor(0xF0D080);
            g.drawRect(x, y, w - 1, h - 1);
        }
    }
}

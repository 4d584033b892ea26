// Stand-in for the game client's image table: per image id {sheet, x, y, width, height}; images are blank placeholders.
package unnamed;

import javax.microedition.lcdui.Image;

public class ImageTable {
    public static final int SIZE = 4096;
    public static final int[][] info = new int[SIZE][];
    private static final Image blank = Image.createImage(16, 16);

    static {
        for (int i = 0; i < SIZE; i++) info[i] = new int[] {0, 0, 0, 16, 16};
    }

    /** Draws image id at (x, y); unknown ids draw nothing. */
    public static void draw(DrawSurface g, int id, int x, int y, int transform, int anchor) {
        if (id < 0 || id >= SIZE) return;
        int[] r = info[id];
        g.drawRegion(blank, 0, 0, r[3], r[4], transform, x, y, anchor);
    }
}

// Stand-in for the game client's sprite drawing: one frame of a vertical strip of equal frames.
package unnamed;

import javax.microedition.lcdui.Image;

public class SpriteRenderer {
    public static void drawFrame(DrawSurface g, Image strip, int x, int y, int frame, int anchor) {
        if (strip == null) return;
        int w = strip.getWidth();
        int frames = Math.max(1, strip.getHeight() / w);
        int h = strip.getHeight() / frames;
        g.drawRegion(strip, 0, (frame % frames) * h, w, h, 0, x, y, anchor);
    }
}

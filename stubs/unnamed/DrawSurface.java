// Stand-in for the game client's drawing context, over an lcdui Graphics.
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class DrawSurface {
    public final Graphics g;

    public DrawSurface(Graphics g) {
        this.g = g;
    }

    /** Back to no translation and a clip over the whole screen. */
    public void reset() {
        g.translate(-g.getTranslateX(), -g.getTranslateY());
        g.setClip(0, 0, Screen.width, Screen.height);
    }

    public void setColor(int rgb) {
        g.setColor(rgb);
    }

    public void setClip(int x, int y, int w, int h) {
        g.setClip(x, y, w, h);
    }

    public void translate(int x, int y) {
        g.translate(x, y);
    }

    public void fillRect(int x, int y, int w, int h) {
        g.fillRect(x, y, w, h);
    }

    public void drawRect(int x, int y, int w, int h) {
        g.drawRect(x, y, w, h);
    }

    public void drawLine(int x1, int y1, int x2, int y2) {
        g.drawLine(x1, y1, x2, y2);
    }

    public void drawImage(Image img, int x, int y, int anchor) {
        if (img != null) g.drawImage(img, x, y, anchor(anchor));
    }

    public void drawRegion(Image img, int sx, int sy, int w, int h, int transform, int x, int y, int anchor) {
        if (img == null) return;
        w = Math.min(w, img.getWidth() - sx);
        h = Math.min(h, img.getHeight() - sy);
        if (w > 0 && h > 0) g.drawRegion(img, sx, sy, w, h, transform, x, y, anchor(anchor));
    }

    /** Draws an image centred on (x, y) when anchor is 3, else from its top left corner. */
    public void drawSprite(Image img, int x, int y, int anchor) {
        drawImage(img, x, y, anchor == 3 ? Graphics.HCENTER | Graphics.VCENTER : 0);
    }

    public void drawString(String s, int x, int y, int align) {
        g.drawString(s, x, y, textAnchor(align));
    }

    /** The client passes 0 for top-left, 3 for centred; lcdui wants explicit anchors. */
    static int anchor(int a) {
        if (a == 0) return Graphics.TOP | Graphics.LEFT;
        if (a == 3) return Graphics.HCENTER | Graphics.VCENTER;
        return a;
    }

    /** Text alignment of the client: 0 left, 1 right, 2 centre. */
    static int textAnchor(int align) {
        int h = align == 1 ? Graphics.RIGHT : align == 2 ? Graphics.HCENTER : Graphics.LEFT;
        return Graphics.TOP | h;
    }
}

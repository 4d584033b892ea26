// Stand-in for the game client's bitmap font, drawn here with an lcdui Font and a colour.
package unnamed;

import javax.microedition.lcdui.Font;

public class GameFont {
    public static final GameFont regular = new GameFont(0xFFFFFF, Font.SIZE_SMALL, Font.STYLE_PLAIN);
    /** Shadow font drawn one pixel below and right of the text. */
    public static final GameFont textColor = new GameFont(0x000000, Font.SIZE_SMALL, Font.STYLE_PLAIN);

    public final int color;
    public final Font font;

    public GameFont(int color, int size, int style) {
        this.color = color;
        this.font = Font.getFont(Font.FACE_SYSTEM, style, size);
    }

    public int getWidth(String s) {
        return s == null ? 0 : font.stringWidth(s);
    }

    public int getHeight() {
        return font.getHeight();
    }

    public void drawString(DrawSurface g, String s, int x, int y, int align) {
        if (s == null) return;
        g.g.setFont(font);
        g.setColor(color);
        g.drawString(s, x, y, align);
    }

    /** Draws the text with a shadow in the given font's colour, in this font so the two line up. */
    public void drawString(DrawSurface g, String s, int x, int y, int align, GameFont shadow) {
        if (shadow != null && s != null) {
            g.g.setFont(font);
            g.setColor(shadow.color);
            g.drawString(s, x + 1, y + 1, align);
        }
        drawString(g, s, x, y, align);
    }

    /** Draws the text with a one pixel border in the given font's colour. */
    public void drawStringBorder(DrawSurface g, String s, int x, int y, int align, GameFont border) {
        if (border != null) {
            border.drawString(g, s, x - 1, y, align);
            border.drawString(g, s, x + 1, y, align);
            border.drawString(g, s, x, y - 1, align);
            border.drawString(g, s, x, y + 1, align);
        }
        drawString(g, s, x, y, align);
    }
}

// Stand-in for the game client's text styles (a font and a colour) and its table of world fonts.
package unnamed;

import javax.microedition.lcdui.Font;

public class TextRenderer {
    public static final int CENTER = 2;

    public static final TextRenderer normalStyle = new TextRenderer(0xFFFFFF, Font.STYLE_PLAIN);
    public static final TextRenderer selectedStyle = new TextRenderer(0x000000, Font.STYLE_BOLD);
    public static final TextRenderer currentTagStyle = new TextRenderer(0x0000C0, Font.STYLE_PLAIN);
    public static final TextRenderer hintStyle = new TextRenderer(0xC0C0C0, Font.STYLE_PLAIN);
    public static final TextRenderer counterStyle = new TextRenderer(0xFFFF00, Font.STYLE_PLAIN);
    public static final TextRenderer normal = new TextRenderer(0xFFFFFF, Font.STYLE_PLAIN);
    public static final TextRenderer highlight = new TextRenderer(0xFFFF00, Font.STYLE_BOLD);
    public static final TextRenderer activeText = new TextRenderer(0x00FF00, Font.STYLE_BOLD);
    public static final TextRenderer inactiveText = new TextRenderer(0xFFFFFF, Font.STYLE_PLAIN);
    public static final TextRenderer note = new TextRenderer(0xFFFF00, Font.STYLE_PLAIN);
    /** Shadow styles. */
    public static final TextRenderer anchor = new TextRenderer(0x000000, Font.STYLE_PLAIN);
    public static final TextRenderer font = new TextRenderer(0x000000, Font.STYLE_BOLD);

    public static final GameFont fontSelf = new GameFont(0xFFFF00, Font.SIZE_SMALL, Font.STYLE_PLAIN);
    public static final GameFont fontOther = new GameFont(0xFFFFFF, Font.SIZE_SMALL, Font.STYLE_PLAIN);
    public static final GameFont fontMonster = new GameFont(0xFF8080, Font.SIZE_SMALL, Font.STYLE_PLAIN);
    public static final GameFont fontLabel = new GameFont(0xFFFFFF, Font.SIZE_SMALL, Font.STYLE_BOLD);
    public static final GameFont fontShadow = new GameFont(0x000000, Font.SIZE_SMALL, Font.STYLE_PLAIN);
    public static final GameFont fontMenu = new GameFont(0x000000, Font.SIZE_SMALL, Font.STYLE_PLAIN);
    public static final GameFont fontOption = new GameFont(0x80FF80, Font.SIZE_SMALL, Font.STYLE_PLAIN);

    private final GameFont face;

    public TextRenderer(int color, int style) {
        face = new GameFont(color, Font.SIZE_SMALL, style);
    }

    public int measure(String s) {
        return face.getWidth(s);
    }

    public void draw(DrawSurface g, String s, int x, int y, int align) {
        face.drawString(g, s, x, y, align);
    }

    public void draw(DrawSurface g, String s, int x, int y, int align, TextRenderer shadow) {
        face.drawString(g, s, x, y, align, shadow == null ? null : shadow.face);
    }
}

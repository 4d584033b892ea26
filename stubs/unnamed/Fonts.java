// Stand-in for the game client's table of HUD fonts.
package unnamed;

import javax.microedition.lcdui.Font;

/**
 * Seven shared small system fonts, differing in colour and in bold or plain.
 */
public class Fonts {
    public static final GameFont small = new GameFont(0xFFFFFF, Font.SIZE_SMALL, Font.STYLE_PLAIN);
    public static final GameFont highlight = new GameFont(0xFFFF00, Font.SIZE_SMALL, Font.STYLE_BOLD);
    public static final GameFont emphasis = new GameFont(0xFF6060, Font.SIZE_SMALL, Font.STYLE_BOLD);
    public static final GameFont title = new GameFont(0xFFD000, Font.SIZE_SMALL, Font.STYLE_BOLD);
    public static final GameFont mapInfo = new GameFont(0xFFFFFF, Font.SIZE_SMALL, Font.STYLE_BOLD);
    /** Shadow fonts. */
    public static final GameFont textStyle = new GameFont(0x000000, Font.SIZE_SMALL, Font.STYLE_PLAIN);
    public static final GameFont headingStyle = new GameFont(0x000000, Font.SIZE_SMALL, Font.STYLE_BOLD);
}

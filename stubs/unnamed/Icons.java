// Stand-in for the game client's shared icons (blank placeholders).
package unnamed;

import javax.microedition.lcdui.Image;

public class Icons {
    /** Ring drawn around a highlighted button. */
    public static final Image highlight = Image.createImage(40, 40);
}

// Stand-in for the game client's animation frames: the image strips of one animated thing.
package unnamed;

import javax.microedition.lcdui.Image;

public class FrameSet {
    public Image[] images;
}

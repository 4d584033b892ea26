// Stand-in for the game client's feedback on a picked target (a short vibration).
package unnamed;

import javax.microedition.lcdui.Display;

import main.GameMidlet;

public class SelectionFeedback {
    public static void play() {
        if (GameMidlet.instance != null) Display.getDisplay(GameMidlet.instance).vibrate(30);
    }
}

// Stand-in for the game client's application context: the MIDlet and whether the game still runs.
package unnamed;

import main.GameMidlet;

public class AppContext {
    public static GameMidlet midlet;
    /** The game loop runs while this is true. */
    public static boolean alive = true;

    public static void setMidlet(GameMidlet m) {
        midlet = m;
    }
}

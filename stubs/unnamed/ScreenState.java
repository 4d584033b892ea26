// Stand-in for the game client's screen state queries.
package unnamed;

public class ScreenState {
    /** True while a menu, the chat input, a dialog or a screen other than the map is up. */
    public static boolean isBlocked() {
        return Screen.paused || !(Screen.currentScreen instanceof GameState);
    }
}

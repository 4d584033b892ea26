package unnamed;

/**
 * The three free hotkeys of HudMenu.handleKey, each a shortcut to something the menus offer.
 */
public class HotkeyActions {
    /** Opens the Auto Train menu ("Tàn sát" in the main menu). */
    public static void openTrainMenu() {
        AutoTrain.getSharedInstance().showMenu();
    }

    /** Opens the Boss menu ("Boss" in the main menu). */
    public static void openBossMenu() {
        BossHunt.getSharedInstance().showMenu();
    }

    /** Toggles low graphics, as "Đồ hoạ thấp" in the settings menu does. */
    public static void toggleLowGraphics() {
        GraphicsReducer.setEnabled(!GraphicsReducer.isEnabled());
        GameState.notifier.show("Đồ hoạ thấp: " + (GraphicsReducer.isEnabled() ? "Bật" : "Tắt"), 0);
    }
}

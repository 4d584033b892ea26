// Stand-in for the game client's screen base: the client's static screen, pointer and key state.
package unnamed;

public class Screen {
    public static int width = 640;
    public static int height = 360;
    public static int centerX = width / 2;
    public static int centerY = height / 2;
    /** True on a touch device: lists start with no row selected and rows are picked by taps. */
    public static boolean keyboardVisible;

    /** Last key code the canvas received (handed on to HudMenu.handleKey). */
    public static int keyCode;
    /** Game keys (2 up, 4 left, 6 right, 8 down, 5 fire) pressed this frame and still held. */
    public static boolean[] pressed = new boolean[16];
    public static boolean[] held = new boolean[16];

    /** Current pointer position, where the current press began, and the last three positions. */
    public static int pointerX, pointerY;
    public static int mouseX, mouseY;
    public static Point[] trail = {new Point(0, 0), new Point(0, 0), new Point(0, 0)};
    /** pointerDown: held now; pointerPressed: a press not yet handled; pointerReleased: let go. */
    public static boolean pointerDown, pointerPressed, pointerReleased;

    /** The game is paused while a menu, the chat input or a dialog is open. */
    public static boolean paused;
    public static boolean lowGraphics;

    /** The side panel that shows the mod menus, and the panel of the client's own dialogs. */
    public static Panel panel = new Panel();
    public static Panel dialogPanel = new Panel();
    /** The NPC panel (shop, box); ready once the server opened it. */
    public static Zone zone = new Zone();
    /** A small list menu opened over a screen, and a message or confirm box. */
    public static Popup menuHost = new Popup(null, null);
    public static Popup activeDialog;

    public static Object currentScreen;
    public static LoginScene loader;
    public static GameCanvas gameCanvas;

    public static void setSize(int w, int h) {
        width = w;
        height = h;
        centerX = w / 2;
        centerY = h / 2;
    }

    public static boolean isPointerInside(int x, int y, int w, int h) {
        return pointerX >= x && pointerX <= x + w && pointerY >= y && pointerY <= y + h;
    }

    /** Drops the press so the same tap is not handled twice. */
    public static void clearPointer() {
        pointerPressed = false;
        pointerReleased = false;
    }

    public static void resetKeys() {
        for (int i = 0; i < pressed.length; i++) {
            pressed[i] = false;
            held[i] = false;
        }
    }

    /** A message box that closes on a key, a tap or after three seconds. */
    public static void showMessage(String text) {
        activeDialog = new Popup(text, null);
        activeDialog.until = System.currentTimeMillis() + 3000;
    }

    public static void showConfirm(String text, MenuItem yes, MenuItem no) {
        ItemList buttons = new ItemList("confirm");
        buttons.addElement(yes);
        buttons.addElement(no);
        activeDialog = new Popup(text, buttons);
    }

    public static void closeDialog() {
        activeDialog = null;
    }

    /** Closes the list menu once its items are gone. */
    public static void refreshMenus() {
        if (menuHost.open && (menuHost.items == null || menuHost.items.size() == 0)) {
            menuHost.open = false;
        }
    }

    public static void drawBackground(DrawSurface surface) {
        surface.setColor(0x102030);
        surface.fillRect(0, 0, width, height);
    }
}

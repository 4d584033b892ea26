// Stand-in for the game client's chat input box; the mod borrows it to ask for values.
package unnamed;

public class ChatBox {
    private static ChatBox instance;

    /** What the box asks for; listeners tell their prompts apart by it. */
    public String prompt = "Chat";
    public final TextField input = new TextField();
    public boolean isShown;
    public InputListener listener;
    /** What the chat line is meant for (e.g. a private message target), or null. */
    public Object pending;

    public static ChatBox getInstance() {
        if (instance == null) instance = new ChatBox();
        return instance;
    }

    public static ChatBox instance() {
        return getInstance();
    }

    public static ChatBox get() {
        return getInstance();
    }

    public void open(String text) {
        input.setText(text);
        input.focused = true;
        isShown = true;
    }

    /** OK: the listener gets the text and the field's label. */
    public void ok() {
        if (listener != null) listener.onInputResult(input.getText(), input.label);
        else isShown = false;
    }

    public void cancel() {
        if (listener != null) listener.closeDialog();
        else isShown = false;
    }

    /** Fire or Enter confirms, the right soft key (-7) or Escape (27) cancels, other keys type. */
    public void onKey(int keyCode, int game) {
        if (keyCode == 10 || keyCode == 13 || (game == 5 && keyCode < 0)) ok();
        else if (keyCode == -7 || keyCode == 27) cancel();
        else input.onKey(keyCode);
    }

    /** A tap on the left half of the button row confirms, on the right half cancels. */
    public void onTap() {
        int y = boxY();
        if (Screen.pointerY >= y + 58 && Screen.pointerY <= y + 78) {
            if (Screen.pointerX < Screen.centerX) ok();
            else cancel();
        }
        Screen.clearPointer();
    }

    private int boxY() {
        return Screen.height - 84;
    }

    public void paint(DrawSurface g) {
        int y = boxY();
        PanelRenderer.drawPanel(g, 10, y, Screen.width - 20, 80, -1, true);
        TextRenderer.normalStyle.draw(g, prompt, 16, y + 4, 0);
        input.x = 16;
        input.y = y + 36;
        input.width = Screen.width - 32;
        input.update();
        input.draw(g);
        TextRenderer.normalStyle.draw(g, "OK", Screen.centerX / 2, y + 62, 2);
        TextRenderer.normalStyle.draw(g, Strings.cancelLabel, Screen.centerX * 3 / 2, y + 62, 2);
    }
}

// Stand-in for the game client's one-line text field (typed on the canvas).
package unnamed;

public class TextField {
    /** Input type 2 shows the text as stars. */
    public static final int PASSWORD = 2;

    public int x, y, width = 120, height = 18;
    public String label = "";
    public boolean focused;
    /** The field that takes the keys when this one is focused. */
    public TextField focusTarget = this;
    private int inputType;
    private final StringBuffer text = new StringBuffer();
    private int caretTimer;

    public void setInputType(int type) {
        inputType = type;
    }

    public void setText(String s) {
        text.setLength(0);
        if (s != null) text.append(s);
    }

    public String getText() {
        return text.toString();
    }

    /** On a touch screen a tap focuses the field it hits and unfocuses the others; a focused field is its screen's focusedField. */
    public void update() {
        caretTimer++;
        if (Screen.keyboardVisible && Screen.pointerPressed && Screen.pointerReleased) {
            focused = Screen.isPointerInside(x, y, width, height);
        }
        if (focused && Screen.currentScreen instanceof BaseScreen) ((BaseScreen) Screen.currentScreen).focusedField = this;
    }

    /** Backspace (8, -8) deletes, a printable character is added. */
    public void onKey(int key) {
        if (key == 8 || key == -8) {
            if (text.length() > 0) text.setLength(text.length() - 1);
        } else if (key >= 32 && key != 127 && text.length() < 64) {
            text.append((char) key);
        }
    }

    public void draw(DrawSurface g) {
        TextRenderer.hintStyle.draw(g, label, x, y - 14, 0);
        g.setColor(focused ? 0xFFFFFF : 0xD0D0D0);
        g.fillRect(x, y, width, height);
        g.setColor(0x404040);
        g.drawRect(x, y, width, height);
        String shown = getText();
        if (inputType == PASSWORD) {
            StringBuffer stars = new StringBuffer();
            for (int i = 0; i < shown.length(); i++) stars.append('*');
            shown = stars.toString();
        }
        if (focused && caretTimer / 5 % 2 == 0) shown += "|";
        TextRenderer.selectedStyle.draw(g, shown, x + 3, y + 3, 0);
    }
}

// Stand-in for the game client's full-screen screen: a soft-key bar with a left and a right command.
package unnamed;

public class BaseScreen extends Screen {
    public int rowHeight = 16;
    /** Height of the soft-key bar at the bottom. */
    public int bottomMargin = 20;
    public MenuItem leftButton, rightButton;
    public TextField focusedField;

    /** Makes this the current screen (when it opens, or when the screen over it closes). */
    public void onClose() {
        currentScreen = this;
    }

    public void onUpdate() {
        if (focusedField != null) focusedField.update();
    }

    public void draw(DrawSurface g) {
        int y = height - bottomMargin;
        g.setColor(0x301808);
        g.fillRect(0, y, width, bottomMargin);
        if (leftButton != null) TextRenderer.normalStyle.draw(g, leftButton.label, 6, y + 3, 0);
        if (rightButton != null) TextRenderer.normalStyle.draw(g, rightButton.label, width - 6, y + 3, 1);
    }

    /** A tap on the left or right third of the soft-key bar runs that command. */
    public void handleInput() {
        if (!pointerPressed || !pointerReleased || pointerY < height - bottomMargin) return;
        MenuItem b = pointerX < width / 3 ? leftButton : pointerX > width * 2 / 3 ? rightButton : null;
        if (b != null) {
            clearPointer();
            b.perform();
        }
    }

    /** Left soft key (-6) or fire (-5) runs the left command, right soft key (-7) the right one. */
    public void onKey(int key) {
        if ((key == -6 || key == -5) && leftButton != null) leftButton.perform();
        else if (key == -7 && rightButton != null) rightButton.perform();
    }
}

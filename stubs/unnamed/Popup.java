// Stand-in for the game client's popup box: a message, a confirm box or a small list menu (MenuItem rows).
package unnamed;

public class Popup {
    /** The list menu on screen, or null. */
    public static Popup current;

    public String text;
    public ItemList items;
    public boolean open;
    public int selected;
    /** A message box closes by itself at this time (ms), 0 = stays until closed. */
    public long until;

    public Popup(String text, ItemList items) {
        this.text = text;
        this.items = items;
    }

    /** Opens this popup as a list menu with the given MenuItem rows. */
    public void show(ItemList menu) {
        items = menu;
        selected = 0;
        open = true;
        current = this;
    }

    public void close() {
        if (this == Screen.activeDialog) Screen.activeDialog = null;
        open = false;
        if (current == this) current = null;
    }

    private int count() {
        return items == null ? 0 : items.size();
    }

    private void pick(int index) {
        if (index < 0 || index >= count()) return;
        MenuItem item = (MenuItem) items.elementAt(index);
        if (this != Screen.activeDialog) close();
        item.perform();
    }

    /** Game key: 2/4 and 8/6 move, 5 picks; a plain message closes on any key. */
    public void onKey(int game) {
        if (count() == 0) {
            close();
        } else if (game == 2 || game == 4) {
            selected = (selected + count() - 1) % count();
        } else if (game == 8 || game == 6) {
            selected = (selected + 1) % count();
        } else if (game == 5) {
            pick(selected);
        }
    }

    public void onTap() {
        int row = rowAt(Screen.pointerX, Screen.pointerY);
        Screen.clearPointer();
        if (count() == 0 || row == -2) close();
        else pick(row);
    }

    private int boxWidth() {
        return Math.min(220, Screen.width - 20);
    }

    private int boxHeight() {
        return (text != null ? 28 : 6) + count() * 18;
    }

    /** Row under (x, y), -1 inside the box but on no row, -2 outside the box. */
    private int rowAt(int x, int y) {
        int bx = Screen.centerX - boxWidth() / 2, by = Screen.centerY - boxHeight() / 2;
        if (x < bx || x > bx + boxWidth() || y < by || y > by + boxHeight()) return -2;
        int row = (y - by - (text != null ? 28 : 6)) / 18;
        return y >= by + (text != null ? 28 : 6) && row < count() ? row : -1;
    }

    public void paint(DrawSurface g) {
        int w = boxWidth(), h = boxHeight();
        int x = Screen.centerX - w / 2, y = Screen.centerY - h / 2;
        PanelRenderer.drawPanel(g, x, y, w, h, -1, true);
        if (text != null) TextRenderer.normalStyle.draw(g, text, Screen.centerX, y + 8, 2);
        int rowY = y + (text != null ? 28 : 6);
        for (int i = 0; i < count(); i++) {
            if (i == selected) {
                g.setColor(0xF9FF4A);
                g.fillRect(x + 4, rowY + i * 18, w - 8, 16);
            }
            TextRenderer style = i == selected ? TextRenderer.selectedStyle : TextRenderer.normalStyle;
            style.draw(g, ((MenuItem) items.elementAt(i)).label, Screen.centerX, rowY + i * 18 + 2, 2);
        }
    }
}

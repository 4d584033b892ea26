// Stand-in for the game client's bag screen: the own character's bag items, one row each, over the map.
package unnamed;

public class BagView {
    /** True while the bag is shown; the canvas's 'i' key opens and closes it. */
    public static boolean open;

    /**
     * One row per bag item: an icon placeholder with the quantity on it, the name, and in low
     * graphics the item's option text ending at the row's right edge (GraphicsReducer's label).
     */
    public static void paint(DrawSurface g) {
        Player me = Player.getMe();
        if (me == null) return;
        int x = 10, y = 56, w = 220;
        PanelRenderer.drawPanel(g, x - 4, y - 24, w + 8, Screen.height - y - 10, -1, true);
        TextRenderer.normalStyle.draw(g, "Hành trang", x + w / 2, y - 20, TextRenderer.CENTER);
        for (int i = 0; i < me.items.length && y + 20 < Screen.height - 34; i++) {
            Item item = me.items[i];
            if (item == null) continue;
            g.setColor(0x3A2A10);
            g.fillRect(x, y, 18, 18);
            Fonts.small.drawString(g, String.valueOf(item.quantity), x + 18, y + 6, 1, Fonts.textStyle);
            Fonts.small.drawString(g, item.info.name, x + 24, y + 2, 0);
            if (GraphicsReducer.isEnabled()) GraphicsReducer.getInstance().renderOptionLabel(g, item, x + w - 2, y + 2);
            y += 20;
        }
    }
}

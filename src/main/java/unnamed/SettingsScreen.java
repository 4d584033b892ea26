/*
 * Base for list-style settings screens drawn inside the game's shared panel. A subclass fills
 * items with addItem, then onOpen sizes the panel's scroll range and selection to that list.
 * renderScreen draws whichever screen setCurrent last stored, and onSelect passes the chosen row's
 * action id and data to the listener. Rows are a fixed 24 px tall, and both layout and drawing
 * rely on that height.
 */
package unnamed;

public abstract class SettingsScreen extends Screen {
    protected String title = "";
    protected String subtitle = "";
    protected ObjectList items = new ObjectList();
    
    protected ActionHandler listener;
    /**
     * Shared by every screen; renderScreen and the title getters cast it to SettingsScreen.
     */
    private static Screen current;
    
    public void onOpen() {
        layoutItems();
    }
    
    public SettingsScreen setListener(ActionHandler l) {
        this.listener = l;
        return this;
    }
    
    public void onSelect(int index) {
        if (index >= 0 && index < items.size()) {
            MenuEntry item = (MenuEntry) items.get(index);
            // A disabled row or a missing listener makes a selection do nothing, and an
            // out-of-range index is ignored too.
            if (item.enabled && listener != null) {
                listener.onMenuItem(item.actionId, item.data);
            }
        }
    }
    
    public static void renderScreen(DrawSurface g) {
        g.setClip(Game.panel.clipX, Game.panel.clipY, Game.panel.clipWidth, Game.panel.clipHeight);
        
        // Content scrolls by moving the origin up by scrollY, so rows are placed at their
        // unscrolled y.
        g.translate(0, -Game.panel.scrollY);
        
        SettingsScreen screen = (SettingsScreen) getCurrent();
        if (screen != null) {
            for (int i = 0; i < screen.items.size(); i++) {
                MenuEntry item = (MenuEntry) screen.items.get(i);
                
                int x = Game.panel.clipX;
                int y = Game.panel.clipY + i * 24;
                int w = Game.panel.clipWidth - 1;
                int h = 23;
                
                // only rows inside the visible part of the scrolled list are drawn
                if (y - Game.panel.scrollY <= Game.panel.clipY + Game.panel.clipHeight && y - Game.panel.scrollY >= Game.panel.clipY - 24) {
                    int bgColor = (i == Game.panel.selectedIndex) ? 0xF9FF4A : 0xE7DFD2;
                    g.setColor(bgColor);
                    g.fillRect(x, y, w, h);
                    
                    TextRenderer.fontMenu.drawString(g, item.label, x + 5, y + 5, 0);
                    
                    if (item.value != null && item.value.length() > 0) {
                        int textW = TextRenderer.fontMenu.getWidth(item.value);
                        TextRenderer.fontMenu.drawString(g, item.value, x + w - textW - 5, y + 5, 0);
                    }
                }
            }
            
            Game.panel.paintScrollbar(g);
        }
    }
    
    private void layoutItems() {
        if (Game.panel.primaryContent == null || Game.panel.secondaryContent == null) {
            Game.panel.initContent();
        }
        
        Game.panel.itemCount = items.size();
        Game.panel.itemHeight = 24;
        // selectedIndex is -1, no row, while the keyboard is visible, otherwise the first row.
        Game.panel.selectedIndex = Game.keyboardVisible ? -1 : 0;
        // Example: 10 rows give 240 px of content, so a 200 px clip gives a limit of 40; a 300 px
        // clip would give -60, which is clamped to 0 below.
        Game.panel.scrollLimit = items.size() * 24 - Game.panel.clipHeight;
        
        if (Game.panel.scrollLimit < 0) Game.panel.scrollLimit = 0;
        // scrollY is clamped into 0..scrollLimit, and scrollTargetY is set to the same value so
        // both stay in range.
        if (Game.panel.scrollY < 0) Game.panel.scrollY = Game.panel.scrollTargetY = 0;
        if (Game.panel.scrollY > Game.panel.scrollLimit) Game.panel.scrollY = Game.panel.scrollTargetY = Game.panel.scrollLimit;
        
        Game.panel.panelType = 27;
        Game.panel.selectTab(0);
    }
    
    protected SettingsScreen addItem(String text, String extra, int code, Object data, boolean listable) {
        items.add(new MenuEntry(text, extra, code, data, listable));
        return this;
    }
    
    protected void clearItems() {
        items.clear();
    }
    
    protected static void setCurrent(Screen screen) {
        current = screen;
    }
    
    protected static Screen getCurrent() {
        return current;
    }
    
    public static String getTitle() {
        SettingsScreen screen = (SettingsScreen) current;
        // An empty title falls back to "Settings"; the subtitle falls back only to "" when no
        // screen is current.
        return screen != null && screen.title.length() > 0 ? screen.title : "Settings";
    }
    
    public static String getSubtitle() {
        SettingsScreen screen = (SettingsScreen) current;
        return screen != null ? screen.subtitle : "";
    }
}

// Stand-in for the game client's side panel, the one that shows the mod's menus (Game.panel).
package unnamed;

public class Panel {
    public boolean isShowing;
    public int panelType;
    public int clipX, clipY, clipWidth, clipHeight;
    public int scrollY, scrollTargetY, scrollLimit;
    public int selectedIndex = -1;
    public int itemCount, itemHeight = 24;
    public int tab;
    /** Row buffers of the panel's two tabs; created on first use. */
    public ObjectList primaryContent, secondaryContent;

    public void initContent() {
        primaryContent = new ObjectList();
        secondaryContent = new ObjectList();
    }

    public void selectTab(int index) {
        tab = index;
    }

    /** Fits the panel to the right part of the screen and shows it. */
    public void update() {
        clipWidth = Math.min(260, Screen.width - 20);
        clipX = Screen.width - clipWidth - 10;
        clipY = 30;
        clipHeight = Screen.height - 60;
        isShowing = true;
    }

    /** Closes the panel. */
    public void reset() {
        isShowing = false;
        scrollY = scrollTargetY = 0;
        selectedIndex = -1;
    }

    /** Lets the chat input take the keys while the panel stays open behind it. */
    public void prepareForInput() {
        selectedIndex = -1;
    }

    public void moveSelection(int step) {
        if (itemCount == 0) return;
        selectedIndex = selectedIndex < 0 ? 0 : (selectedIndex + step + itemCount) % itemCount;
        int top = selectedIndex * itemHeight;
        if (top < scrollY) scrollY = top;
        if (top + itemHeight > scrollY + clipHeight) scrollY = top + itemHeight - clipHeight;
        if (scrollY > scrollLimit) scrollY = scrollLimit;
        if (scrollY < 0) scrollY = 0;
        scrollTargetY = scrollY;
    }

    /** Row under the given screen point, or -1. */
    public int rowAt(int x, int y) {
        if (x < clipX || x > clipX + clipWidth || y < clipY || y > clipY + clipHeight) return -1;
        int row = (y - clipY + scrollY) / itemHeight;
        return row < itemCount ? row : -1;
    }

    public void scrollBy(int dy) {
        scrollY = Math.max(0, Math.min(scrollLimit, scrollY + dy));
        scrollTargetY = scrollY;
    }

    /** Draws the frame, the title bar and a scroll bar when the rows do not fit. */
    public void paintFrame(DrawSurface g) {
        g.setClip(0, 0, Screen.width, Screen.height);
        g.setColor(0x5A3A1A);
        g.fillRect(clipX - 4, clipY - 24, clipWidth + 8, clipHeight + 28);
        TextRenderer.normalStyle.draw(g, SettingsScreen.getTitle(), clipX + clipWidth / 2, clipY - 20, 2);
    }

    public void paintScrollbar(DrawSurface g) {
        if (scrollLimit <= 0) return;
        g.translate(0, scrollY);
        int barHeight = Math.max(10, clipHeight * clipHeight / (clipHeight + scrollLimit));
        int barY = clipY + (clipHeight - barHeight) * scrollY / scrollLimit;
        g.setColor(0x7A5A3A);
        g.fillRect(clipX + clipWidth - 3, barY, 3, barHeight);
        g.translate(0, -scrollY);
    }
}

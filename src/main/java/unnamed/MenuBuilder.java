package unnamed;

/**
 * The mod's one menu, built with a chain and shown in the client's panel:
 * {@code MenuBuilder.getInstance().reset().setTitle(t).addItem(label, value, id, data)...
 * .setListener(handler).show()}. Building starts over on reset(), so the menu on screen is
 * always the last one shown.
 */
public class MenuBuilder extends SettingsScreen {
    private static MenuBuilder instance;

    public static MenuBuilder getInstance() {
        if (instance == null) instance = new MenuBuilder();
        return instance;
    }

    public static MenuBuilder create() {
        return getInstance();
    }

    public static MenuBuilder get() {
        return getInstance();
    }

    /** Drops the rows, title and listener of the previous menu. */
    public MenuBuilder reset() {
        clearItems();
        title = "";
        subtitle = "";
        listener = null;
        return this;
    }

    public MenuBuilder setTitle(String title) {
        this.title = title;
        return this;
    }

    public MenuBuilder addItem(String label, String value, int id, Object data) {
        addItem(label, value, id, data, true);
        return this;
    }

    public MenuBuilder setListener(ActionHandler handler) {
        super.setListener(handler);
        return this;
    }

    /** Makes this the current menu, lays the rows out and opens the panel. */
    public void show() {
        setCurrent(this);
        Game.panel.update();
        onOpen();
    }
}

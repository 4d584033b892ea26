package unnamed;

/**
 * Receives the menu rows and commands the user picks: the id and data the row was added with.
 */
public interface ActionHandler {
    void onMenuItem(int id, Object data);
}

// Stand-in for the game client's command: a label that calls its handler with an id when picked.
package unnamed;

public class MenuItem {
    public String label;
    public ActionHandler handler;
    public int id;
    public Object data;

    public MenuItem(String label, ActionHandler handler, int id, Object data) {
        this.label = label;
        this.handler = handler;
        this.id = id;
        this.data = data;
    }

    public void perform() {
        if (handler != null) handler.onMenuItem(id, data);
    }
}

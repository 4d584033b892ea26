// Stand-in for the game client's item option template (what an option id means).
package unnamed;

import java.util.Hashtable;

public class OptionTemplate {
    /** Option names (String) by id, from the server's "opttpl" lines. */
    public static Hashtable table = new Hashtable();

    public int id;
    public String name;

    public OptionTemplate(int id, String name) {
        this.id = id;
        this.name = name;
    }
}

// Stand-in for the game client's monster template (what a monster id is).
package unnamed;

public class MonsterTemplate {
    public int id;
    public String name;

    public MonsterTemplate(int id, String name) {
        this.id = id;
        this.name = name;
    }
}

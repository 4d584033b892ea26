// Stand-in for the game client's data tables: emptied at start, filled by the server's lines.
package unnamed;

public class GameData {
    public static void init() {
        Monster.templates = new MonsterTemplate[0];
        ItemTemplate.table.clear();
        TileMap.mapNames = new String[0];
    }
}

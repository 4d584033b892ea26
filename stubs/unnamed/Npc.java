// Stand-in for the game client's NPC.
package unnamed;

public class Npc extends Entity {
    public int npcType;
    public int bodyHeight = 32;
    public String name;
}

// Stand-in for the game client's NPC shown as an icon with a label (focusable like an NPC).
package unnamed;

public class IconEntity extends Npc {
    public int imageId;
    public String label;
}

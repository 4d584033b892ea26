// Stand-in for the game client's monster.
package unnamed;

import javax.microedition.lcdui.Image;

public class Monster extends Entity {
    /** Monster templates by id, filled from the server's "mobtpl" lines. */
    public static MonsterTemplate[] templates = new MonsterTemplate[0];
    /** The focus arrow drawn over the focused object (a blank placeholder). */
    public static Image arrowImage = Image.createImage(9, 30);

    /** Instance number on the map (the server's key for this monster). */
    public int index;
    /** Template id. */
    public int id;
    public long hp;
    public long maxHp;
    public int level;
    public boolean dead;
    public boolean frozen;
    /** 0/1 = dying or gone, 2 and more = alive (5 = attacking). */
    public int status = 5;
    /** 1 = super (boss-class) monster. */
    public int kind;
    public boolean flagged;

    public MonsterTemplate getInfo() {
        if (id >= 0 && id < templates.length && templates[id] != null) return templates[id];
        return new MonsterTemplate(id, "#" + id);
    }

    public boolean isBoss() {
        return kind == 1;
    }
}

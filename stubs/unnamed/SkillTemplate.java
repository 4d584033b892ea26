// Stand-in for the game client's skill template (what a skill id is).
package unnamed;

import java.util.Hashtable;

public class SkillTemplate {
    /** Skill templates by id, from the server's "skilltpl" lines. */
    public static Hashtable table = new Hashtable();

    public byte id;
    public String name;
    /** Cost type: 0 = raw mana, 1 = percent of max, 2 = free. */
    public int type;
    /** 0 = attack, 1 = cast on self, 2 = support cast on own side, 3 = passive. */
    public int kind;
    /** 1 = basic attack skill that is kept selected as the auto skill. */
    public int category;

    public SkillTemplate(int id, String name, int type, int kind, int category) {
        this.id = (byte) id;
        this.name = name;
        this.type = type;
        this.kind = kind;
        this.category = category;
    }

    /** A skill aimed at a chosen target (attack or support). */
    public boolean isTargetSkill() {
        return kind == 0 || kind == 2;
    }

    /** An active skill (not a passive one). */
    public boolean isUsable() {
        return kind != 3;
    }
}

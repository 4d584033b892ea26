// Stand-in for the game client's learnt skill (a skill template at a level, in the skill bar).
package unnamed;

public class SkillInstance {
    public SkillTemplate item;
    public int level = 1;
    /** Cooldown in ms. */
    public long delay;
    /** Mana cost (a percent of max when item.type is 1). */
    public int cost;
    /** Reach in pixels. */
    public int range = 60;
    public long lastUsedAt;
    public boolean disabled;

    public SkillInstance(SkillTemplate item, long delay, int cost, int range) {
        this.item = item;
        this.delay = delay;
        this.cost = cost;
        this.range = range;
    }
}

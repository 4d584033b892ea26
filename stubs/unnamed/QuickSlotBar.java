// Stand-in for the game client's quick slot bar: the skill bar's filled slots drawn as boxes.
package unnamed;

public class QuickSlotBar {
    /** Number of filled skill-bar slots. */
    public int count;

    /** Recounts the own character's filled skill-bar slots. */
    public static void update() {
        Player me = Player.getMe();
        if (me == null) return;
        int n = 0;
        for (int i = 0; i < GameState.skills.length; i++) {
            if (GameState.skills[i] != null) n++;
        }
        me.quickSlots.count = n;
    }

    public static void paint(DrawSurface g) {
        int x = 4;
        int y = Screen.height - 24;
        for (int i = 0; i < GameState.skills.length; i++) {
            SkillInstance s = GameState.skills[i];
            if (s == null) continue;
            Player me = Player.getMe();
            g.setColor(me != null && me.selectedSkill == s ? 0xffff00 : 0xffffff);
            g.drawRect(x, y, 20, 20);
            x += 22;
        }
    }
}

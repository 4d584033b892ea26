// Stand-in for the game client's map screen: the world lists, the camera, the skill bar and the message log.
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Image;

public class GameState implements InputListener {
    private static GameState instance;

    /** Other characters on the map (Player). */
    public static ItemList characters = new ItemList("characters");
    public static ItemList monsters = new ItemList("monsters");
    /** NPCs on the map (Npc). */
    public static ItemList npcs = new ItemList("npcs");
    /** Items on the ground (GroundItem). */
    public static ItemList groundItems = new ItemList("groundItems");
    /** Background pieces painted under the tiles (MapItem). */
    public static ItemList mapItems = new ItemList("mapItems");
    /** Named (map-wide) timers (CountdownTimer). */
    public static Vector namedTimers = new Vector();
    /** The skill bar: 10 slots, null when empty. */
    public static SkillInstance[] skills = new SkillInstance[10];
    public static MessageLog notifier = new MessageLog();
    public static int peanCount;
    public static boolean needRefresh;

    public static int cameraX;
    public static int cameraY;
    public static int cameraMaxX;
    public static int viewStartX;
    public static int viewEndX;
    public static int viewStartY;
    public static int viewEndY;
    public static int cursorX;
    public static int cursorY;
    /** 0 = keys, other = touch joystick. */
    public static int gameMode;
    /** 1 = the quick slot bar is shown. */
    public static int quickSlotMode = 1;
    public static Image modIcon = Image.createImage(20, 20);
    public static Image spriteA = Image.createImage(30, 30);
    public static Image spriteB = Image.createImage(16, 16);

    /** Zones of the current map from the last zone list, null before one came. */
    public int[] zones;
    public Object pendingDialog;
    private long castUntil;

    public static GameState getInstance() {
        if (instance == null) instance = new GameState();
        return instance;
    }

    public static GameState getActions() {
        return getInstance();
    }

    /** The link to the server. */
    public static ConnectionManager getConnection() {
        return ConnectionManager.get();
    }

    public static Player findPlayerById(int charId) {
        Player me = Player.getMe();
        if (me != null && me.charId == charId) return me;
        for (int i = 0; i < characters.size(); i++) {
            Player p = (Player) characters.elementAt(i);
            if (p.charId == charId) return p;
        }
        return null;
    }

    /** True when the monster is within reach of the own character's selected skill. */
    public static boolean isInRange(Monster m) {
        Player me = Player.getMe();
        if (m == null || me == null || m.dead) return false;
        int range = me.selectedSkill != null ? me.selectedSkill.range : 60;
        return MathUtil.abs(m.x - me.x) <= range && MathUtil.abs(m.y - me.y) <= range;
    }

    /** Centres the camera on the character, within the map, and works out the visible tiles. */
    public static void updateCamera(Player p) {
        int ts = TileMap.tileSize;
        cameraMaxX = Math.max(0, TileMap.pixelWidth() - Screen.width);
        int cameraMaxY = Math.max(0, TileMap.pixelHeight() - Screen.height);
        cameraX = Math.max(0, Math.min(cameraMaxX, p.x - Screen.width / 2));
        cameraY = Math.max(0, Math.min(cameraMaxY, p.y - Screen.height / 2));
        viewStartX = cameraX / ts;
        viewStartY = cameraY / ts;
        viewEndX = Math.min(TileMap.columns, (cameraX + Screen.width) / ts + 1);
        viewEndY = Math.min(TileMap.rows, (cameraY + Screen.height) / ts + 1);
    }

    /** Paints the background of the map (layer 1: sky over the whole map, in map pixels); keeps the caller's colour. */
    public static void paintLayer(DrawSurface g, int layer) {
        int color = g.g.getColor();
        g.setColor(layer == 1 ? 0x8ec8f0 : 0x406030);
        g.fillRect(0, 0, TileMap.pixelWidth(), TileMap.pixelHeight());
        g.setColor(color);
    }

    /** Uses a skill-bar skill (its delay starts) and, when send is set, tells the server; callers select it where they mean to. */
    public void useSkill(SkillInstance skill, boolean send) {
        Player me = Player.getMe();
        if (skill == null || me == null) return;
        skill.lastUsedAt = Clock.now();
        castUntil = skill.lastUsedAt + 300;
        if (send) PacketSender.getInstance().sendSkillUse(skill.item.id);
    }

    public boolean isCasting() {
        return Clock.now() < castUntil;
    }

    /** The chat box's default listener: a typed line is said in chat. */
    public void onInputResult(String text, String label) {
        if (text != null && text.trim().length() > 0) PacketSender.getInstance().sendChat(text.trim());
        ChatBox.getInstance().isShown = false;
    }

    public void closeDialog() {
        ChatBox.getInstance().isShown = false;
    }

    /** Eats a bean from the bag (bean items have category 6). */
    public void useBean() {
        Player me = Player.getMe();
        if (me == null || peanCount <= 0) return;
        for (int i = 0; i < me.items.length; i++) {
            Item it = me.items[i];
            if (it != null && it.info.category == 6) {
                PacketSender.getInstance().sendItemUse((byte) 0, (byte) 1, (byte) i, (short) -1);
                return;
            }
        }
    }
}

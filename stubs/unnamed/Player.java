// Stand-in for the game client's character (the own character, its pet and the other characters on the map).
package unnamed;

import java.util.Vector;

public class Player extends Entity {
    /** The own character's effect timers (CountdownTimer), from the server's "timer" lines. */
    public static Vector timers = new Vector();
    public static boolean sessionReady;
    public static boolean loginBlocked;
    public static boolean mapPaintDisabled;

    private static Player me;
    private static Player pet;

    public int charId;
    public int typeId;
    public String name;
    /** 0, 1 or 2, see getRaceName(); the home map is 21 + classId. */
    public int classId;
    public long hp;
    public long maxHp;
    /** hp as a percent of maxHp, kept by MessageHandler. */
    public int hpPercent = 100;
    public long mp;
    public long maxMp;
    public long power;
    public long potential;
    public long damage;
    public long gold;
    public int armor;
    public int gems;
    public int lockedGems;
    public boolean dead;
    public boolean isDying;
    public boolean isHidden;
    public boolean isInvisible;
    public boolean isSpecial;
    public boolean ghost;
    public boolean disguised;
    public int status;
    public int state;
    public int mode;
    public int side;
    public int team;
    public int flagType;
    public int flagIcon;
    public int clanId = -1;
    public int clanIconId;
    public boolean busy;
    public boolean ready;
    public boolean inMenu;
    public boolean skillBlocked;
    public boolean moveRequested;
    public long enterTime;
    public boolean potaraOn;
    public boolean isBlinded;
    public int blindSeconds;
    public boolean hasShield;
    public int monkeyState;
    public boolean isHypnotized;
    public int bindState;
    public boolean isStunned;
    public int velocityX;
    public int velocityY;
    public int actionTimer;

    /** Pixels walked per frame toward moveTarget. */
    public int moveSpeed = 5;
    public Location moveTarget;
    public Object pendingChat;

    public Item[] items = new Item[0];
    public Item[] bodyItems = new Item[0];
    public Item[] boxItems = new Item[0];
    /** Learnt skills (SkillInstance). */
    public Vector skills = new Vector();
    public SkillInstance selectedSkill;
    public QuickSlotBar quickSlots = new QuickSlotBar();

    public Player focusedCharacter;
    public Monster focusedMonster;
    public Npc focusedNpc;
    public MapItem focusedItem;

    public static Player getMyPlayer() {
        return me;
    }

    public static Player getMe() {
        return getMyPlayer();
    }

    public static Player current() {
        return getMyPlayer();
    }

    public static Player getLocal() {
        return getMyPlayer();
    }

    public static Player getMyChar() {
        return getMyPlayer();
    }

    public static void setMyPlayer(Player p) {
        me = p;
    }

    public static Player getPet() {
        return pet;
    }

    public static Player getMyPet() {
        return getPet();
    }

    public static void setPet(Player p) {
        pet = p;
    }

    public String getRaceName() {
        return classId == 0 ? "TĐ" : classId == 1 ? "NM" : "XD";
    }

    /** Focuses a monster, character, NPC or item, dropping the other focuses. */
    public void setFocus(Object target) {
        resetTargets();
        if (target instanceof Monster) focusedMonster = (Monster) target;
        else if (target instanceof Player) focusedCharacter = (Player) target;
        else if (target instanceof Npc) focusedNpc = (Npc) target;
        else if (target instanceof MapItem) focusedItem = (MapItem) target;
    }

    public void resetTargets() {
        focusedCharacter = null;
        focusedMonster = null;
        focusedNpc = null;
        focusedItem = null;
    }

    /** Stops walking. */
    public void clearPath() {
        moveTarget = null;
    }

    /** The learnt skill with the requested template id, or null. */
    public SkillInstance findSkill(SkillRequest req) {
        for (int i = 0; i < skills.size(); i++) {
            SkillInstance s = (SkillInstance) skills.elementAt(i);
            if (s.item.id == req.id) return s;
        }
        return null;
    }

    /**
     * Per frame, for the own character: walks toward moveTarget by moveSpeed pixels and reports
     * the new position, ticks the effect timers and moves the camera.
     */
    public void update() {
        if (moveTarget != null && !dead) {
            int dx = moveTarget.x - x;
            int dy = moveTarget.y - y;
            int dist = MathUtil.sqrt(dx * dx + dy * dy);
            if (dist <= moveSpeed) {
                x = moveTarget.x;
                y = moveTarget.y;
                moveTarget = null;
            } else {
                x += dx * moveSpeed / dist;
                y += dy * moveSpeed / dist;
            }
            PacketSender.getInstance().sendPosition();
        }
        for (int i = timers.size() - 1; i >= 0; i--) {
            ((CountdownTimer) timers.elementAt(i)).tick();
        }
        for (int i = GameState.namedTimers.size() - 1; i >= 0; i--) {
            ((CountdownTimer) GameState.namedTimers.elementAt(i)).tick();
        }
        GameState.updateCamera(this);
    }
}

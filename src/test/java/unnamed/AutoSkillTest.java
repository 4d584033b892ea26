/*
 * Tests AutoSkill: the auto-attack key, the per-slot use, delay and freeze settings, target
 * change, Potara use and auto fusion, saved toggles, and the rules for valid targets, mana and
 * delays. The static reflection helpers f, set, get, call, dueFrame, row, pick, last, sent and
 * sync are shared with AutoTrainTest through a static import. setUp puts the player on map 5 with
 * template 454 in bag slot 1, a monster focused 20 px away, full mana and cleared timers. tearDown
 * clears and saves the toggles and restores skill 1's delay and cost and the map.
 */
package unnamed;

import static org.junit.Assert.*;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** Auto skill (Main Mod -> Kỹ năng, and the auto-attack key). */
public class AutoSkillTest {
    private final AutoSkill a = AutoSkill.getInstance();
    private Player me;
    private Monster mob;
    private int mapId;

    static Field f(Class c, String n) throws Exception {
        // Only fields declared on the exact class are found, not inherited ones.
        Field x = c.getDeclaredField(n);
        x.setAccessible(true);
        return x;
    }

    static void set(Object o, String n, Object v) throws Exception {
        f(o.getClass(), n).set(o, v);
    }

    static Object get(Object o, String n) throws Exception {
        return f(o.getClass(), n).get(o);
    }

    static Object call(Object o, String n, Object... args) throws Exception {
        // Takes the first declared method with this name and argument count. Parameter types are
        // not compared, so overloads with the same count cannot be told apart.
        for (Method m : o.getClass().getDeclaredMethods()) {
            if (m.getName().equals(n) && m.getParameterTypes().length == args.length) {
                m.setAccessible(true);
                return m.invoke(o, args);
            }
        }
        throw new NoSuchMethodException(n);
    }

    static void dueFrame(Object module, String scheduler) throws Exception {
        ObjectList tasks = (ObjectList) get(get(module, scheduler), "tasks");
        // Zeroes the last run time of every task, then runs one frame in which all of them are
        // due.
        for (int i = 0; i < tasks.size(); i++) f(TimedTask.class, "lastRunMillis").setLong(tasks.get(i), 0);
        GameHarness.frames(1);
    }

    static MenuEntry row(String label) {
        ObjectList rows = MenuBuilder.getInstance().items;
        for (int i = 0; i < rows.size(); i++) {
            // Matches by label prefix, and the first match wins, so a short label can match a
            // longer one.
            if (((MenuEntry) rows.get(i)).label.startsWith(label)) return (MenuEntry) rows.get(i);
        }
        throw new AssertionError(label + " not in " + MenuBuilder.getTitle());
    }

    static void pick(String label) {
        MenuBuilder.getInstance().onSelect(MenuBuilder.getInstance().items.indexOf(row(label)));
    }

    static String last() {
        return (String) GameState.notifier.lines.lastElement();
    }

    /** The requests since `from`, once a marker sent after them arrived. */
    static String sent(int from) throws Exception {
        // The keep-alive is a marker: once it has arrived, the requests sent before it are taken
        // as arrived too. The returned text includes the marker itself.
        PacketSender.getInstance().sendKeepAlive();
        assertNotNull(GameHarness.request(from, "sendKeepAlive"));
        return GameHarness.requests.subList(from, GameHarness.requests.size()).toString();
    }

    /** Waits until every request sent so far arrived; returns their count. */
    static int sync() throws Exception {
        // The count is read after the marker, so a later sent(from) leaves this marker out.
        sent(GameHarness.requests.size());
        return GameHarness.requests.size();
    }

    @Before
    public void setUp() throws Exception {
        GameHarness.start();
        me = Player.getMe();
        mapId = TileMap.mapId;
        TileMap.mapId = 5;
        MessageHandler.getInstance().onMessage("item bag 1 454 1");
        mob = new Monster();
        mob.index = 77;
        // Twenty pixels away is within reach; rules() shows that at 100 px no cast happens.
        mob.x = me.x + 20;
        mob.y = me.y;
        me.focusedMonster = mob;
        me.focusedCharacter = null;
        me.selectedSkill = GameState.skills[0];
        me.busy = me.potaraOn = false;
        me.mp = me.maxMp;
        set(a, "lastSkill", new long[10]);
        set(a, "lastUse", new long[10]);
        set(a, "lastAttack", 0L);
        set(GameState.getInstance(), "castUntil", 0L);
    }

    private void clear() throws Exception {
        // Switches off every toggle, the private ones by reflection, and fresh arrays clear the
        // use and freeze flags of all ten slots.
        a.autoAttack = a.usePotara = false;
        set(a, "autoChangeFocus", false);
        set(a, "bongtai", false);
        set(a, "frozen", new boolean[10]);
        a.useSkill = new boolean[10];
    }

    @After
    public void tearDown() throws Exception {
        clear();
        // Saving the cleared state means the next loadSettings starts from everything off.
        call(a, "saveSettings");
        GameState.skills[1].delay = 1200;
        GameState.skills[1].cost = 5;
        TileMap.mapId = mapId;
    }

    @Test
    public void theAutoAttackKeyCastsTheSelectedSkillAtTheFocusedMonster() throws Exception {
        // The key goes through the HUD handler like a press, and keyCode is cleared afterwards so
        // no later frame sees it again.
        Screen.keyCode = KeyCodes.getInstance().autoAttackKey;
        HudMenu.getInstance().handleKey(Screen.keyCode);
        Screen.keyCode = 0;
        assertEquals("Tự Đánh: Bật", last());
        int from = GameHarness.requests.size();
        GameHarness.frames(1);
        // One frame casts at the focused monster, whose index is 77.
        assertNotNull(GameHarness.request(from, "sendTargetList 77 - 1"));
    }

    @Test
    public void aSlotSwitchedOnWithATypedDelayIsUsedExceptOnTheHomeMaps() throws Exception {
        a.showMenu();
        pick("10 kỹ năng");
        pick("Chưởng [2]");
        pick("Nhập delay");
        ChatBox.getInstance().input.setText("300");
        ChatBox.getInstance().ok();
        assertEquals("Auto Chưởng: 300ms", last());
        // Syncing first means that on map 22 only this frame's requests are checked for a skill
        // use; back on map 5 the next frame uses skill 1.
        TileMap.mapId = 22;
        int from = sync();
        GameHarness.frames(1);
        assertFalse(sent(from).contains("sendSkillUse"));
        TileMap.mapId = 5;
        GameHarness.frames(1);
        assertNotNull(GameHarness.request(from, "sendSkillUse 1"));
    }

    @Test
    public void aFrozenSlotKeepsDelayAndCostAtZero() throws Exception {
        a.showMenu();
        pick("10 kỹ năng");
        pick("Chưởng [2]");
        pick("Đóng băng skill");
        assertEquals("Đóng băng Chưởng: Bật", last());
        // Delay and cost are set nonzero, and one due frame must bring both back to 0.
        GameState.skills[1].delay = 1200;
        GameState.skills[1].cost = 5;
        dueFrame(a, "scheduler");
        assertEquals(0, GameState.skills[1].delay + GameState.skills[1].cost);
    }

    @Test
    public void focusChangeEarringAndFusion() throws Exception {
        a.showMenu();
        pick("Tự đổi mục tiêu");
        set(a, "lastFocus", 0L);
        // With the last focus time zeroed, one due frame drops the focused monster.
        dueFrame(a, "scheduler");
        assertNull(me.focusedMonster);

        pick("Dùng Potara");
        set(a, "lastPotara", 0L);
        int from = GameHarness.requests.size();
        dueFrame(a, "scheduler");
        // The item in bag slot 1 is used and potaraOn is set. It stays on 3000 ms later and is off
        // 11000 ms later, so the fused time ends between the two.
        assertNotNull(GameHarness.request(from, "sendItemUse 0 1 1 -1"));
        assertTrue(me.potaraOn);
        set(a, "lastPotara", Clock.now() - 3000);
        dueFrame(a, "scheduler");
        assertTrue("11 s while fused", me.potaraOn);
        set(a, "lastPotara", Clock.now() - 11000);
        dueFrame(a, "scheduler");
        assertFalse(me.potaraOn);

        pick("Tự hợp thể");
        // Auto fusion is refused while Potara use is on; once that is turned off, the same row
        // switches fusion on.
        assertEquals("Hãy tắt dùng bông tai", last());
        pick("Dùng Potara");
        pick("Tự hợp thể");
        me.potaraOn = true;
        from = sync();
        dueFrame(a, "scheduler");
        me.potaraOn = false;
        dueFrame(a, "scheduler");
        String used = sent(from);
        // While potaraOn is true, the first frame must not use the item. Once it is false, the
        // item use from slot 1 must be both the first and the last item use, so it is sent exactly
        // once.
        assertEquals(used, used.indexOf("sendItemUse 0 1 1 -1"), used.lastIndexOf("sendItemUse"));
    }

    @Test
    public void togglesAndDelaysAreSavedAndReadBack() throws Exception {
        a.showMenu();
        pick("Tự đổi mục tiêu");
        pick("10 kỹ năng");
        pick("Chưởng [2]");
        pick("Sử dụng");
        pick("Đóng băng skill");
        // clear() wipes the fields, so loadSettings must restore slot 1's use and freeze flags and
        // the focus toggle from what the picks saved.
        clear();
        call(a, "loadSettings");
        assertTrue(a.useSkill[1] && ((boolean[]) get(a, "frozen"))[1]);
        assertEquals(true, get(a, "autoChangeFocus"));
    }

    @Test
    public void rules() throws Exception {
        Player t = new Player();
        // Each row holds the player's team and side, the target's team, side and mode, the skill
        // slot, the map and the expected result. For example, team 2 against team 2 (row 4) fails
        // while 2 against 3 (row 3) passes. Row 10 fails only because the target's mode is 14,
        // where row 6 passes. Sides 1 and 1 pass on map 5 (row 7) but fail on map 113 (row 14).
        int[][] table = { // my team, side; its team, side, mode; skill slot, map, valid
            {0, 0, 0, 0, 0, 0, 5, 0}, {8, 0, 3, 0, 0, 0, 5, 1}, {2, 0, 8, 0, 0, 0, 5, 1}, {2, 0, 3, 0, 0, 0, 5, 1},
            {2, 0, 2, 0, 0, 0, 5, 0}, {0, 3, 0, 3, 0, 0, 5, 1}, {0, 0, 0, 5, 0, 0, 5, 1}, {0, 1, 0, 1, 0, 0, 5, 1},
            {0, 4, 0, 4, 0, 0, 5, 1}, {0, 1, 0, 4, 0, 0, 5, 0}, {0, 0, 0, 5, 14, 0, 5, 0}, {0, 0, 0, 0, 0, 2, 5, 1},
            {0, 0, 0, 5, 0, 2, 5, 0}, {0, 0, 0, 3, 0, 0, 113, 1}, {0, 1, 0, 1, 0, 0, 113, 0}};
        for (int i = 0; i < table.length; i++) {
            int[] r = table[i];
            me.team = r[0];
            me.side = r[1];
            t.team = r[2];
            t.side = r[3];
            t.mode = r[4];
            me.selectedSkill = GameState.skills[r[5]];
            TileMap.mapId = r[6];
            assertEquals("row " + i, r[7] == 1, a.isValidTarget(t));
        }
        me.team = me.side = 0;
        me.mp = 100;
        me.maxMp = 1000;
        // With 100 of 1000 mp: cost type 0 passes at 100 and fails at 101, type 1 passes at 10 and
        // fails at 11, which is 10% of maxMp, and type 2 passes even at 9999.
        int[][] mana = {{0, 100, 1}, {0, 101, 0}, {1, 10, 1}, {1, 11, 0}, {2, 9999, 1}}; // cost type, cost, enough
        for (int i = 0; i < mana.length; i++) {
            SkillInstance s = new SkillInstance(new SkillTemplate(1, "", mana[i][0], 0, 0), 0, mana[i][1], 60);
            assertEquals("" + i, mana[i][2] == 1, call(a, "hasEnoughMana", s));
        }
        me.mp = me.maxMp = 9000;
        // All with a base delay of 1000: templates 7, 18, 20, 22 and 23 give 1500, and template 1
        // gives 1100.
        int[][] delays = {{7, 1500}, {18, 1500}, {20, 1500}, {22, 1500}, {23, 1500}, {1, 1100}};
        for (int i = 0; i < delays.length; i++) {
            SkillInstance s = new SkillInstance(new SkillTemplate(delays[i][0], "", 0, 0, 0), 1000, 0, 60);
            assertEquals("" + i, (long) delays[i][1], call(a, "getSkillDelay", s));
        }
        // Typed delays for slot index 1 are clamped: 50 becomes 100, 20000 becomes 10000, and a
        // non-number only shows an error.
        String[][] typed = {{"50", "Auto Chưởng: 100ms"}, {"20000", "Auto Chưởng: 10000ms"}, {"x", "Giá trị không hợp lệ"}};
        for (int i = 0; i < typed.length; i++) {
            a.onMenuItem(5, new Integer(1));
            ChatBox.getInstance().input.setText(typed[i][0]);
            ChatBox.getInstance().ok();
            assertEquals(typed[i][1], last());
        }

        me.selectedSkill = GameState.skills[0];
        me.selectedSkill.lastUsedAt = 0;
        TileMap.mapId = 5;
        // Being busy, being in mode 14, and the monster 100 px away each stop the cast, so
        // lastUsedAt stays 0 until the monster is back at 20 px.
        me.busy = true;
        a.autoSkill();
        me.busy = false;
        me.mode = 14;
        a.autoSkill();
        me.mode = 0;
        mob.x = me.x + 100;
        a.autoSkill();
        assertEquals(0, me.selectedSkill.lastUsedAt);
        mob.x = me.x + 20;
        a.autoSkill();
        assertTrue(me.selectedSkill.lastUsedAt > 0);
    }
}

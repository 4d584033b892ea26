/*
 * Tests AutoTrain against four monsters loaded through MessageHandler into a fresh list that
 * replaces the game's list for each test. The reflection and menu helpers come from AutoSkillTest.
 * reset() runs around every test: it calls menu item 5, sets move mode 0 and super-monster
 * avoidance on, clears the HP filter and saves, then empties the skill id list and its stored key.
 * The tests cover the menu rows, the three move modes, the skill menu, the HP filter form, potion
 * use and the gold line, target choice, and PathFinder on a small tile map.
 */
package unnamed;

import static org.junit.Assert.*;
import static unnamed.AutoSkillTest.*;

import javax.microedition.lcdui.Display;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** Auto train (Main Mod -> Tàn sát). */
public class AutoTrainTest {
    private final AutoTrain t = AutoTrain.getInstance();
    private Player me;
    private ItemList monsters;
    private Monster wolf;

    @Before
    public void setUp() throws Exception {
        GameHarness.start();
        me = Player.getMe();
        me.x = 480;
        me.y = 336;
        me.moveTarget = null;
        me.selectedSkill = GameState.skills[0];
        // The game's own list is kept so tearDown can put it back.
        monsters = GameState.monsters;
        GameState.monsters = new ItemList("monsters");
        String[] mobs = {"1 1 200 336 500 500", "2 1 260 336 500 500", "3 2 620 336 1800 1800", "4 3 820 336 90000 90000"};
        // The first three lines end in " 5 0" and the fourth in " 30 1". The fourth has 90000 hp,
        // and targetChoice shows it is avoided as a super monster.
        for (int i = 0; i < 4; i++) MessageHandler.getInstance().onMessage("mob " + mobs[i] + (i < 3 ? " 5 0" : " 30 1"));
        // Index 2 is the mob with id 3 at x 620, which the target requests below name.
        wolf = (Monster) GameState.monsters.elementAt(2);
        reset();
    }

    @After
    public void tearDown() throws Exception {
        GameState.monsters = monsters;
        reset();
    }

    private void reset() throws Exception {
        t.onMenuItem(5, null);
        t.moveMode = 0;
        t.avoidSuperMob = true;
        set(t, "maxHP", 0L);
        set(t, "minHP", 0L);
        call(t, "saveSettings");
        SkillManager.getInstance().skillIds.clear();
        Prefs.putString("train.skillIds", "");
    }

    private Monster target() throws Exception {
        return (Monster) call(t, "findTarget");
    }

    @Test
    public void theMenuListsEachLiveKindAndTheSettings() throws Exception {
        ((Monster) GameState.monsters.elementAt(3)).dead = true;
        HudMenu.getInstance().showMainMenu();
        pick("Tàn sát");
        String rows = "";
        ObjectList items = MenuBuilder.getInstance().items;
        for (int i = 0; i < items.size(); i++) rows += ((MenuEntry) items.get(i)).label + "|";
        assertEquals("Tàn Sát Thỏ Đồng|Tàn Sát Sói Xám|Tàn Sát Tất Cả|Né Siêu Quái|Di Chuyển Thông Minh|Cài Đặt Skill|Lọc HP Quái|Quay lại|", rows);
        pick("Tàn Sát Tất Cả");
        pick("Tắt Tàn Sát");
        assertEquals("Đã Tắt Tàn Sát!", last());
    }

    @Test
    public void eachMoveModeReachesTheChosenMonsterAndAttacksIt() throws Exception {
        for (int mode = 0; mode < 3; mode++) {
            me.x = 288;
            me.y = 336;
            t.moveMode = mode;
            t.showMenu();
            pick("Tàn Sát Sói Xám");
            int from = GameHarness.requests.size();
            // Each mode starts at x 288 and gets up to 100 frames to come within 50 px of the
            // wolf.
            for (int i = 0; i < 100 && GeometryUtil.distanceBetween(me, wolf) > 50; i++) {
                GameHarness.frames(1);
                Thread.sleep(5);
            }
            // Clearing lastUsedAt lets the next frame cast. The cast must target mob 3, and y must
            // still be 336.
            me.selectedSkill.lastUsedAt = 0;
            GameHarness.frames(1);
            assertNotNull("mode " + mode, GameHarness.request(from, "sendTargetList 3 - -1"));
            assertEquals("on the ground, mode " + mode, 336, me.y);
            pick("Tắt Tàn Sát");
        }
    }

    @Test
    public void theSkillsChosenInTheSkillMenuAreCastWhileTraining() throws Exception {
        t.showMenu();
        pick("Cài Đặt Skill");
        // Choosing the skill stores id "1" and shows it as on. With both last-use times cleared,
        // one due frame casts skill 1.
        pick("Chưởng");
        assertEquals("Bật", row("Chưởng").value);
        assertEquals("1", Prefs.getString("train.skillIds", ""));
        pick("Quay lại");
        pick("Tàn Sát Tất Cả");
        t.lastSkillTime = GameState.skills[1].lastUsedAt = 0;
        int from = GameHarness.requests.size();
        dueFrame(t, "taskScheduler");
        assertNotNull(GameHarness.request(from, "sendSkillUse 1"));
    }

    @Test
    public void theHpFilterFormSavesOrRefuses() throws Exception {
        t.showMenu();
        pick("Lọc HP Quái");
        GameHarness.waitFor("the form", () -> Display.getDisplay(main.GameMidlet.instance).getCurrent() == t.filterForm);
        // Each case holds the minimum, the maximum and the expected notice. Only the first saves.
        // The next four are refused and keep "1000 - 2000", and two blank fields switch the filter
        // off with a stored maximum of 0.
        String[][] cases = {{"1000", "2000", "Đã lưu: HP 1000 - 2000"}, {"-5", "", "HP tối thiểu phải >= 0"},
            {"", "-5", "HP tối đa phải >= 0"}, {"3000", "2000", "HP tối thiểu không được lớn hơn HP tối đa"},
            {"-", "", "Lỗi: Nhập số không hợp lệ"}, {"", "", "Đã tắt lọc HP"}};
        for (int i = 0; i < cases.length; i++) {
            t.minHPField.setString(cases[i][0]);
            t.maxHPField.setString(cases[i][1]);
            t.commandAction(t.saveCommand, t.filterForm);
            assertEquals(cases[i][2], last());
            t.commandAction(t.cancelCommand, t.filterForm);
            if (i < 5) assertEquals("a refused form changes nothing", "1000 - 2000", row("Lọc HP Quái").value);
        }
        assertEquals("Tắt", row("Lọc HP Quái").value);
        assertEquals(0, Prefs.getLong("train.maxHPMob", -1));
    }

    @Test
    public void aPotionAtFivePercentHpAndTheGoldLine() throws Exception {
        MessageHandler.getInstance().onMessage("itemtpl 212 27 0 0 0 Bình lớn");
        MessageHandler.getInstance().onMessage("item bag 6 212 1");
        MessageHandler.getInstance().onMessage("item bag 2 211 5");
        t.showMenu();
        pick("Tàn Sát Tất Cả");
        // Hp 900 of 15000 is 6%, so no potion is used. At 750, which is 5%, slot 6 with template
        // 212 is used, and with slot 6 emptied the same hp uses slot 2 instead.
        int[][] cases = {{900, -1}, {750, 6}, {750, 2}}; // hp of 15000, bag slot used
        for (int i = 0; i < cases.length; i++) {
            if (i == 2) me.items[6] = null;
            MessageHandler.getInstance().onMessage("hp " + me.charId + " " + cases[i][0] + " " + me.mp);
            int from = sync();
            dueFrame(t, "taskScheduler");
            String used = sent(from);
            assertEquals(used, cases[i][1] >= 0, used.contains("sendItemUse 0 1 " + cases[i][1] + " -1"));
        }
        MessageHandler.getInstance().onMessage("hp " + me.charId + " " + me.maxHp + " " + me.mp);

        HudMenu.getInstance().showMasterInfo = true;
        // 5000 more gold must be shown as "+5.000", with a dot between the thousands.
        me.gold += 5000;
        String text = GameStartTest.paintedText().toString();
        HudMenu.getInstance().showMasterInfo = false;
        me.gold -= 5000;
        assertTrue(text, text.contains("GoldTrain: +5.000"));
    }

    @Test
    public void targetChoiceAndTheMoveModeRules() throws Exception {
        t.moveMode = 1;
        // Mode 1 picks the wolf, but at level 1 the choice moves to the second mob. Choosing kind
        // 3 gives null while avoidance is on and the 90000-hp mob once it is off.
        assertSame(wolf, target());
        wolf.level = 1;
        assertSame(GameState.monsters.elementAt(1), target());
        wolf.level = 12;
        t.selectedMobs.add(new Integer(3));
        assertNull("a super monster is avoided", target());
        t.avoidSuperMob = false;
        assertSame(GameState.monsters.elementAt(3), target());
        t.selectedMobs.clear();
        set(t, "minHP", 1000L);
        set(t, "maxHP", 2000L);
        assertSame(wolf, target());
        wolf.hp = 900;
        assertNull(target());

        // With timer 4387 running in move mode 0, one frame puts the player exactly at the wolf's
        // x. Since lastUsedAt is now, the next frame sends no target list.
        MessageHandler.getInstance().onMessage("timer 4387 60");
        t.moveMode = 0;
        wolf.hp = 1800;
        t.enabled = true;
        me.selectedSkill.lastUsedAt = Clock.now();
        GameHarness.frames(1);
        Player.timers.removeElement(CountdownTimer.findTimer(4387));
        assertEquals("the flag moves straight to it", wolf.x, me.x);
        int from = sync();
        GameHarness.frames(1);
        assertFalse("the auto skill's cooldown", sent(from).contains("sendTargetList"));
    }

    @Test
    public void pathFindingOnASmallMapWithAWall() {
        // A 5-column map of 20 tiles is swapped in and restored in finally. Column 2 blocks the
        // top two rows and the bottom row is all 1, so the path from (0,0) to (4,0) goes down
        // around it through (2,2) in 9 points.
        int[] tiles = TileMap.tiles;
        int cols = TileMap.columns;
        TileMap.columns = 5;
        TileMap.tiles = new int[] {0, 0, 1, 0, 0, 0, 0, 1, 0, 0, 0, 0, 0, 0, 0, 1, 1, 1, 1, 1};
        try {
            ObjectList path = PathFinder.findPath(new Point(0, 0), new Point(4, 0));
            assertEquals(9, path.size());
            assertEquals(new Point(0, 0), path.get(0));
            assertEquals(new Point(2, 2), path.get(4));
            assertEquals(new Point(4, 0), path.get(8));
            path = PathFinder.findPath(new Point(0, 3), new Point(3, 3));
            assertEquals("the ground stands for the tile above", new Point(0, 2), path.get(0));
            assertEquals(new Point(3, 2), path.get(3));
            // Blocking (2,2) closes the only gap in column 2, so no path is left.
            TileMap.tiles[12] = 1;
            assertNull(PathFinder.findPath(new Point(0, 0), new Point(4, 0)));
        } finally {
            TileMap.tiles = tiles;
            TileMap.columns = cols;
        }
    }
}

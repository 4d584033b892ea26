/*
 * Covers ModManager's module list and lifecycle, and the menus built by MenuBuilder. Helpers read
 * the private module list and scheduler tasks by reflection and make a module's scheduled tasks
 * due. They drive the Setting menu's number rows by typing characters into the chat input,
 * followed by key 10 as OK. numbers and restore snapshot and put back the four values those rows
 * change: HudMenu's game and move speed, and BattleState's Xmap and capsule delays. Counting is a
 * Feature that counts calls to its three hooks and activates itself when entered, which shows how
 * ModManager calls them across frames.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;

import org.junit.Test;

/** The modules, the "Main Mod" menu tree and the Setting menu. */
public class ModMenuTest {
    static MenuBuilder menu() {
        return MenuBuilder.getInstance();
    }

    static String row(int i) {
        // Returns the shown value of row i, such as "Bật" for a toggle that is on.
        return ((MenuEntry) menu().items.get(i)).value;
    }

    static Object lastNotice() {
        return GameState.notifier.lines.lastElement();
    }

    static Object field(Class c, String name, Object of) throws Exception {
        Field f = c.getDeclaredField(name);
        f.setAccessible(true);
        return f.get(of);
    }

    /** Makes every task of the module's scheduler due on the next frame. */
    static void due(Object module, String scheduler) throws Exception {
        // The module's named field holds a TaskScheduler. Its tasks list is read, and each task's
        // lastRunMillis is zeroed so it runs on the next frame.
        ObjectList tasks = (ObjectList) field(TaskScheduler.class, "tasks", field(module.getClass(), scheduler, module));
        Field last = TimedTask.class.getDeclaredField("lastRunMillis");
        last.setAccessible(true);
        for (int i = 0; i < tasks.size(); i++) last.setLong(tasks.get(i), 0);
    }

    /** Opens a number row of the Setting menu and types the text into the chat input, then OK. */
    static void enter(int row, String text) {
        HudMenu.getInstance().showSettings();
        menu().onSelect(row);
        assertTrue(ChatBox.getInstance().isShown);
        for (int i = 0; i <= text.length(); i++) {
            // One extra step past the text sends key 10, which the chat input takes as OK.
            int key = i < text.length() ? text.charAt(i) : 10;
            Game.gameCanvas.keyPressed(key);
            Game.gameCanvas.keyReleased(key);
        }
        GameHarness.frames(1);
    }

    static long[] numbers() {
        HudMenu hud = HudMenu.getInstance();
        return new long[] {hud.gameSpeed, hud.moveSpeed, BattleState.xmapDelay, BattleState.capsuleDelay};
    }

    static void restore(long[] v) {
        HudMenu.getInstance().gameSpeed = (int) v[0];
        HudMenu.getInstance().moveSpeed = (int) v[1];
        BattleState.xmapDelay = (int) v[2];
        BattleState.capsuleDelay = v[3];
        Screen.panel.reset();
    }

    static class Counting extends Feature {
        int enters, exits, pauses;

        protected void onEnter() {
            enters++;
            // Activating on enter makes the feature active from its first frame on.
            activate();
        }

        protected void onExit() {
            // This counts once per frame while active. Two frames give 2, the paused frame adds
            // nothing, and the frame after resume makes 3.
            exits++;
        }

        protected void onPause() {
            pauses++;
        }
    }

    @Test
    public void modulesStartOnceAndUpdateEachFrameWhileActiveAndOneWhoseInitThrowsIsLeftOut() throws Exception {
        GameHarness.start();
        ObjectList modules = (ObjectList) field(ModManager.class, "modules", ModManager.getInstance());
        String names = "";
        for (int i = 0; i < modules.size(); i++) names += ((Module) modules.get(i)).getName() + " ";
        assertEquals("BattleState SkillManager AutoSkill AutoTrain PetAutomation PeanManager AutoPickupModule "
                + "AutoItemModule BossHunt AutoNavigator AutoMove AutoUseModule HudMenu ", names);

        Counting counting = new Counting();
        ModManager.getInstance().register(new Counting() {
            protected void onEnter() {
                throw new IllegalStateException("init fails");
            }
        });
        ModManager.getInstance().register(counting);
        try {
            // The 13 built-in modules plus two registered would make 15. A size of 14 shows that
            // the one whose onEnter throws is not kept.
            assertEquals(14, modules.size());
            GameHarness.frames(2);
            counting.pause();
            GameHarness.frames(1);
            assertEquals(1, counting.enters);
            assertEquals(2, counting.exits);
            assertEquals(1, counting.pauses);
            counting.resume();
            GameHarness.frames(1);
            assertEquals(3, counting.exits);
        } finally {
            // The extra module is removed so other tests see only the usual 13.
            modules.removeAt(modules.indexOf(counting));
        }
    }

    @Test
    public void autoMovePausesAutoTrainWhileItRunsAndResumesItAfter() throws Exception {
        GameHarness.start();
        AutoMove move = AutoMove.getInstance();
        AutoTrain train = AutoTrain.getInstance();
        Player me = Player.getMe();
        Item[] bag = me.items;
        Item[] full = new Item[bag.length];
        // Filling every slot with the first item makes the bag full, which with autoSell on starts
        // the selling run.
        for (int i = 0; i < full.length; i++) full[i] = bag[0];
        me.items = full;
        me.moveTarget = null;
        move.state = 0;
        move.autoSell = true;
        try {
            due(move, "scheduler");
            GameHarness.frames(1);
            assertEquals(3, move.state);
            assertTrue(train.isEnabled());
            // While AutoMove is in state 3, AutoTrain stays enabled but is paused.
            assertFalse(train.isActive());
            move.state = 5;
            due(move, "scheduler");
            GameHarness.frames(1);
            // From state 5 the next due frame returns to 0 and resumes AutoTrain.
            assertEquals(0, move.state);
            assertTrue(train.isActive());
        } finally {
            me.items = bag;
            move.autoSell = false;
            move.state = 0;
            // Resuming in finally keeps AutoTrain from staying paused when an assertion fails.
            train.resume();
        }
    }

    @Test
    public void modIconAndMenuKeyOpenMainModAndEveryRowLeadsWhereItsIdSaysAndBack() throws Exception {
        GameHarness.start();
        Screen.panel.reset();
        Screen.pointerX = Screen.width - GameState.modIcon.getWidth() + 1;
        Screen.pointerY = Screen.height - 124;
        // The pointer is one pixel inside the icon's left edge. Setting both pressed and released
        // lets a single frame see a full tap.
        Screen.pointerPressed = Screen.pointerReleased = true;
        GameHarness.frames(1);
        assertTrue(Screen.panel.isShowing);
        assertEquals("Main Mod", SettingsScreen.getTitle());
        Screen.panel.reset();
        menu().reset();
        // The 'm' key opens the same menu from a reset state.
        Game.gameCanvas.keyPressed('m');
        Game.gameCanvas.keyReleased('m');
        GameHarness.frames(1);
        assertEquals("Main Mod", SettingsScreen.getTitle());

        // Indexes 0 to 5 are Main Mod rows 0 to 5. null marks row 6, which opens "Menu Pro".
        // Indexes 7 to 10 are Menu Pro rows 0 to 3; for example, index 8 selects row 1,
        // PetAutomation.
        Object[] rows = {BossHunt.getInstance(), AutoSkill.getInstance(), PeanManager.getShared(),
            AutoPickupModule.getInstance(), AutoTrain.getInstance(), HudMenu.getInstance(), null,
            AutoOnOff.getShared(), PetAutomation.getInstance(), AutoItemModule.getInstance(), AutoUseModule.getInstance()};
        String parent = "Main Mod";
        for (int i = 0; i < rows.length; i++) {
            if (rows[i] == null) {
                menu().onSelect(6);
                assertEquals("Menu Pro", SettingsScreen.getTitle());
                parent = "Menu Pro";
                continue;
            }
            menu().onSelect(i < 6 ? i : i - 7);
            assertSame(rows[i], menu().listener);
            assertNotEquals(parent, SettingsScreen.getTitle());
            // The last row of each submenu leads back to its parent.
            menu().onSelect(menu().items.size() - 1);
            assertEquals(parent, SettingsScreen.getTitle());
        }
        // Row 4 of Menu Pro returns to Main Mod.
        menu().onSelect(4);
        assertEquals("Main Mod", SettingsScreen.getTitle());
        Screen.panel.reset();
    }

    @Test
    public void settingTogglesFlipShowTheirNoticeAreSavedAndReadBackAfterARestart() throws Exception {
        GameHarness.start();
        HudMenu hud = HudMenu.getInstance();
        // Toggle rows start at 4. The first toggle, low graphics, is stored in ParamStore as
        // mod_reduceGraphics, so it has no key here. The others are stored in the "Mod_DataBase"
        // store under "MainMod." plus the key.
        String[] keys = {null, "TTDT", "TTSP", "ShowBoss", "ShowCharsInMap", "ShowSKH", "UseNormalCapsule", "EatChicken", "XoaNguoi"};
        Constructor<PersistentStore> restart = PersistentStore.class.getDeclaredConstructor(String.class);
        // The private constructor is opened to build a fresh store, as after a restart, so the
        // check reads what was saved rather than the running instance.
        restart.setAccessible(true);
        Method load = HudMenu.class.getDeclaredMethod("loadSettings");
        load.setAccessible(true);
        long[] numbers = numbers();
        for (int i = 0; i < keys.length; i++) {
            // Two rounds make every toggle go both ways.
            for (int round = 0; round < 2; round++) {
                hud.showSettings();
                String before = row(4 + i);
                menu().onSelect(4 + i);
                String after = row(4 + i);
                assertNotEquals(before, after);
                assertEquals(((MenuEntry) menu().items.get(4 + i)).label + ": " + after, lastNotice());
                boolean on = after.equals("Bật");
                boolean stored = i == 0 ? ParamStore.loadInt("mod_reduceGraphics") == 1
                        : restart.newInstance("Mod_DataBase").getBoolean("MainMod." + keys[i], !on);
                assertEquals(keys[i], on, stored);
                // Reloading the settings must keep the row showing the same value.
                load.invoke(hud);
                GraphicsReducer.loadSetting();
                hud.showSettings();
                assertEquals(after, row(4 + i));
            }
        }
        restore(numbers);
    }

    @Test
    public void numberRowsAskThroughTheChatInputAndClampTheTypedValue() throws Exception {
        GameHarness.start();
        String[] prompts = {"Nhập tốc độ game (5-100ms)", "Nhập tốc độ chạy (1-20)",
            "Nhập delay Xmap (500-3000ms)", "Nhập delay capsule (500-3000ms)"};
        // Each row holds two pairs of typed text and expected value. For example, game speed 150
        // becomes 100 and 1 becomes 5; move speed 0 becomes 1 and 50 becomes 20; the Xmap delay
        // 100 becomes 500 and 9999 becomes 3000.
        String[][] typed = {{"150", "100", "1", "5"}, {"0", "1", "50", "20"},
            {"100", "500", "9999", "3000"}, {"9999", "5000", "1", "500"}};
        long[] numbers = numbers();
        for (int row = 0; row < 4; row++) {
            for (int k = 0; k < 4; k += 2) {
                enter(row, typed[row][k]);
                assertEquals(prompts[row], ChatBox.getInstance().prompt);
                assertFalse(ChatBox.getInstance().isShown);
                assertEquals(Long.parseLong(typed[row][k + 1]), numbers()[row]);
            }
            // Text that is not a number only shows a notice.
            enter(row, "1x");
            assertEquals("Giá trị không hợp lệ", lastNotice());
            Object notice = lastNotice();
            enter(row, "");
            // Empty input adds no notice, closes the input and goes back to the Setting menu. The
            // value stays at the one left by the second pair.
            assertSame(notice, lastNotice());
            assertFalse(ChatBox.getInstance().isShown);
            assertEquals("Setting", SettingsScreen.getTitle());
            assertEquals(Long.parseLong(typed[row][3]), numbers()[row]);
        }
        restore(numbers);
    }

    @Test
    public void theTypedMoveSpeedReachesTheOwnCharacterEachFrame() throws Exception {
        GameHarness.start();
        Player me = Player.getMe();
        int x = me.x, y = me.y;
        long[] numbers = numbers();
        enter(1, "9");
        Screen.panel.reset();
        try {
            me.moveSpeed = 2;
            GameHarness.frames(1);
            // The typed speed is copied onto the own character each frame, overriding the 2 set
            // just before.
            assertEquals(9, me.moveSpeed);
            me.moveTarget = new Location(x + 100, y);
            GameHarness.frames(1);
            // One frame of walking toward a target 100 px away moves exactly 9 px.
            assertEquals(x + 9, me.x);
        } finally {
            me.moveTarget = null;
            me.x = x;
            me.y = y;
            restore(numbers);
        }
    }
}

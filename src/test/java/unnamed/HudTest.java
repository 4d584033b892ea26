/*
 * Checks HudMenu's overlay drawing and its timed jobs. Frame extends the text recorder and also
 * logs lines and rectangles as strings prefixed with their colour. It counts 1x1 fills as dots,
 * keeps every image drawn, and records the sprite row of regions cut from 128-pixel-tall images.
 * Painting happens in its constructor, so each new Frame is one snapshot of Game.gameCanvas. field
 * reads or writes private fields reflectively. taskFrame zeroes lastRunMillis on HudMenu's
 * scheduler tasks so that one frame runs them all. characters swaps GameState.characters for a
 * list built from names and returns the old list, which callers must put back.
 */
package unnamed;

import static org.junit.Assert.*;

import java.lang.reflect.Field;
import java.util.Vector;

import javax.microedition.lcdui.Image;

import org.junit.Test;
import org.microemu.device.j2se.J2SEMutableImage;

/** The HUD overlay, the player list, removing players, target lock, CPU saving. */
public class HudTest {
    /** One painted canvas frame: its text, lines, rectangles, 1 px dots, images and sprite frames. */
    static class Frame extends GameStartTest.TextRecorder {
        final Vector lines = new Vector(), rects = new Vector(), images = new Vector(), frames = new Vector();
        int dots;

        Frame() {
            super(new J2SEMutableImage(Screen.width, Screen.height));
            Game.gameCanvas.paint(this);
        }

        public void drawLine(int a, int b, int c, int d) {
            // Colours are logged in hex, so red becomes "ff0000", the prefix the lock test
            // matches.
            lines.addElement(Integer.toHexString(getColor()) + " " + a + " " + b + " " + c + " " + d);
        }

        public void drawRect(int x, int y, int w, int h) {
            rects.addElement(Integer.toHexString(getColor()) + " " + x + " " + y + " " + w + " " + h);
        }

        public void fillRect(int x, int y, int w, int h) {
            // These overrides record without calling the superclass, so shapes are logged rather
            // than drawn. Single pixels are only counted.
            if (w == 1 && h == 1) dots++;
            else rects.addElement("fill " + x + " " + y + " " + w + " " + h);
        }

        public void drawImage(Image img, int x, int y, int a) {
            images.addElement(img);
        }

        public void drawRegion(Image img, int sx, int sy, int w, int h, int t, int x, int y, int a) {
            images.addElement(img);
            // The region's top edge divided by 16 gives its row, so a region starting at sy 32 is
            // logged as frame 2.
            if (img.getHeight() == 128) frames.addElement(new Integer(sy / 16));
        }

        boolean has(String s) {
            return texts.toString().contains(s);
        }
    }

    static Object field(Object o, Class c, String name, Object value) throws Exception {
        Field f = c.getDeclaredField(name);
        f.setAccessible(true);
        // A null value means read only, so null can never be written through this helper.
        if (value != null) f.set(o, value);
        return f.get(o);
    }

    static void tap(int x, int y) {
        Game.gameCanvas.pointerPressed(x, y);
        Game.gameCanvas.pointerReleased(x, y);
        GameHarness.frames(1);
    }

    /** Runs a frame with HudMenu's timed tasks (remove players, refresh the list, refresh the lock) due. */
    static void taskFrame() throws Exception {
        ObjectList tasks = (ObjectList) field(field(HudMenu.getInstance(), HudMenu.class, "scheduler", null), TaskScheduler.class, "tasks", null);
        // A lastRunMillis of 0 makes every task due on the next frame.
        for (int i = 0; i < tasks.size(); i++) field(tasks.get(i), TimedTask.class, "lastRunMillis", new Long(0));
        GameHarness.frames(1);
    }

    static Player character(String name) {
        for (int i = 0; i < GameState.characters.size(); i++) {
            Player p = (Player) GameState.characters.elementAt(i);
            if (name.equals(p.name)) return p;
        }
        return null;
    }

    static ItemList characters(String[] names) {
        ItemList saved = GameState.characters;
        GameState.characters = new ItemList("");
        for (int i = 0; i < names.length; i++) {
            Player p = new Player();
            p.name = names[i];
            GameState.characters.addElement(p);
        }
        return saved;
    }

    @Test
    public void drawPaintsTheOverlayOverTheWorld() throws Exception {
        GameHarness.start();
        HudMenu h = HudMenu.getInstance();
        Player me = Player.getMe();
        h.showPlayerInfo = h.showMasterInfo = h.showDiscipleInfo = AutoTrain.getSharedInstance().enabled = true;
        field(AutoPickupModule.getSharedInstance(), AutoPickupModule.class, "enabled", Boolean.TRUE);
        BossAnnouncement.enabled = true;
        BossAnnouncement.addFromChat("BOSS Sói Bạc vừa xuất hiện tại Rừng Tre");
        me.focusedCharacter = character("Hùng");
        // The master's gold-train line: 50.000 gold in 10 minutes is 300K/h.
        field(AutoTrain.getSharedInstance(), AutoTrain.class, "startGold", new Long(me.gold - 50000));
        // startTime is 599 seconds back and the gold gain is 50,000. 50,000 x 3600 / 599 is about
        // 300,500 an hour, shown as "300K/h".
        AutoTrain.getSharedInstance().startTime = Clock.now() - 599000;
        Screen.pointerX = Screen.width - 5;
        Screen.pointerY = Screen.height - 120;
        // The pointer is held down near the bottom-right corner during the frame and released only
        // after the snapshot.
        Screen.pointerDown = true;
        h.refreshTargets();
        int n = GameHarness.requests.size();
        GameCanvas.tick = 14;
        GameHarness.frames(1);
        Frame f = new Frame();
        Screen.pointerDown = false;
        assertNotNull(GameHarness.request(n, "requestPetInfo"));
        String[] shown = {"CPU", "Sói Bạc", "[5] Đồi Cỏ [K0]", "Time: ", "X: " + me.x + " - Y: " + me.y + " Ram: ", "2. Hùng [20.000]",
                "Hùng [20.000/20.000]", "-- SƯ PHỤ --", "HP: 12.000(80%)", "GoldTrain: +50.000  300K/h", "-- ĐỆ TỬ --", "Giáp: 0"};
        for (int i = 0; i < shown.length; i++) assertTrue(shown[i], f.has(shown[i]));
        assertEquals(360, f.dots);
        // The frame must include both the mod icon and the highlight image among its drawn images.
        assertTrue(f.images.contains(GameState.modIcon) && f.images.contains(Icons.highlight));
        // The set panel shows only with both character panels off; it counts pieces by race and type.
        field(h, HudMenu.class, "showSkhInfo", Boolean.TRUE);
        Item[] bag = me.items;
        me.items = new Item[] {new Item(new ItemTemplate(0, "Áo", 2, 0, 0), 9, 1)};
        // The null first option must be skipped. The single set piece then shows as a 1 in the
        // third of the five counts.
        me.items[0].options = new ItemOption[] {null, new ItemOption(127, "Set Sôngôku 1", 1), new ItemOption(47, "", 1)};
        boolean both = new Frame().has("SKH");
        h.showMasterInfo = h.showDiscipleInfo = false;
        Frame skh = new Frame();
        me.items = bag;
        field(h, HudMenu.class, "showSkhInfo", Boolean.FALSE);
        h.showPlayerInfo = AutoTrain.getSharedInstance().enabled = BossAnnouncement.enabled = false;
        field(AutoPickupModule.getSharedInstance(), AutoPickupModule.class, "enabled", Boolean.FALSE);
        BossAnnouncement.activeBosses.clear();
        // With the master and disciple panels on, the set panel is absent; with them off, it
        // appears.
        assertTrue(!both && skh.has("Songoku: [0, 0, 1, 0, 0]"));
    }

    @Test
    public void theFpsFigureCountsEachFrameOnce() throws Exception {
        GameHarness.start();
        HudMenu h = HudMenu.getInstance();
        field(h, HudMenu.class, "lastFrameTime", new Long(Clock.now()));
        // Resetting the counter and its start time makes the measured rate cover only this loop.
        field(h, HudMenu.class, "frameCounter", new Integer(0));
        for (int i = 0; i < 12; i++) {
            GameHarness.frames(1);
            new Frame();
            Thread.sleep(60);
        }
        int fps = ((Integer) field(h, HudMenu.class, "fps", null)).intValue();
        // Each iteration sleeps 60 ms, so at most about 16.7 frames fit in a second. If both the
        // game frame and the paint were counted, the figure would reach about 33 and break the
        // upper bound of 20.
        assertTrue("at most 1000 / 60 frames a second: " + fps, fps > 5 && fps <= 20);
        assertTrue(new Frame().has("" + fps));
    }

    @Test
    public void tapOnAPlayerRowFocusesItAndASecondTapWalksThere() throws Exception {
        GameHarness.start();
        HudMenu h = HudMenu.getInstance();
        Player me = Player.getMe();
        me.resetTargets();
        h.showPlayerInfo = true;
        taskFrame();
        // The tapped point is where the test expects the listed character's row to be.
        tap(Screen.width - 100, 150 + 11 + 5);
        assertSame(character("Hùng"), me.focusedCharacter);
        int n = GameHarness.requests.size();
        tap(Screen.width - 100, 150 + 11 + 5);
        h.showPlayerInfo = false;
        // Tapping the already focused row sends a walk to that character's position, (300, 336).
        assertNotNull(GameHarness.request(n, "sendPosition 300 336"));
        // The list keeps only named, visible, ordinary characters.
        ItemList saved = characters(new String[] {"", "#a", "$b", "Trọng tài", "Hidden", "Special", "Ok"});
        ((Player) GameState.characters.elementAt(4)).isHidden = ((Player) GameState.characters.elementAt(5)).isSpecial = true;
        h.refreshTargets();
        // The real list is restored before asserting, so a failing check does not leave the test
        // list in place.
        GameState.characters = saved;
        assertEquals(1, h.targetList.size());
        assertEquals("Ok", ((Player) h.targetList.elementAt(0)).name);
    }

    @Test
    public void removingPlayersKeepsSelfPetType31AndTheAllowedOnes() throws Exception {
        GameHarness.start();
        HudMenu h = HudMenu.getInstance();
        // The first round allows no names. The second allows "lan" in lower case, which still
        // keeps "Lan".
        for (int allow = 0; allow < 2; allow++) {
            ItemList saved = characters(new String[] {"Bin", "Hùng", "Lan", "Ma", "Bot"});
            ((Player) GameState.characters.elementAt(0)).charId = -Player.getMe().charId;
            ((Player) GameState.characters.elementAt(3)).mode = 5;
            ((Player) GameState.characters.elementAt(4)).typeId = 31;
            if (allow == 1) BossAnnouncement.allowedNames.add("lan");
            // The same menu item 43 is selected before and after the task frame that performs the
            // removal.
            h.onMenuItem(43, null);
            taskFrame();
            h.onMenuItem(43, null);
            BossAnnouncement.allowedNames.clear();
            String left = "";
            for (int i = 0; i < GameState.characters.size(); i++) left += ((Player) GameState.characters.elementAt(i)).name + " ";
            GameState.characters = saved;
            Screen.panel.reset();
            // In both rounds, Bin (with the negated own charId) and Bot (type 31) survive.
            assertEquals(allow == 0 ? "Bin Ma Bot " : "Bin Lan Bot ", left);
        }
    }

    @Test
    public void lockKeepsTheFocusUntilTheTargetIsGone() throws Exception {
        GameHarness.start();
        HudMenu h = HudMenu.getInstance();
        Player me = Player.getMe();
        Player hung = character("Hùng");
        me.setFocus(hung);
        // The lock key is set in Screen.keyCode and passed to handleKey so that later calls reuse
        // it.
        Screen.keyCode = KeyCodes.getInstance().lockKey;
        h.handleKey(Screen.keyCode);
        me.setFocus(character("Lan"));
        taskFrame();
        // After the lock, refocusing another character is undone by the next task frame.
        assertSame(hung, me.focusedCharacter);
        // The lock is drawn as a red line from the own character's screen position to the
        // target's, each world coordinate minus the camera.
        assertTrue(new Frame().lines.contains("ff0000 " + (me.x - GameState.cameraX) + " " + (me.y - GameState.cameraY)
                + " " + (hung.x - GameState.cameraX) + " " + (hung.y - GameState.cameraY)));
        // A target at 0 HP drops the lock on the next task run. HP is restored before asserting,
        // so later tests see the character alive.
        hung.hp = 0;
        taskFrame();
        hung.hp = hung.maxHp;
        assertFalse(h.targetLocked);
        assertEquals("Khóa mục tiêu: Tắt", GameState.notifier.lines.lastElement());
        // A monster lock drops when the monster leaves the list.
        Monster mob = (Monster) GameState.monsters.elementAt(0);
        me.setFocus(mob);
        h.handleKey(Screen.keyCode);
        GameState.monsters.removeElement(mob);
        taskFrame();
        // The monster is put back at index 0 after the task run has seen it missing.
        GameState.monsters.insertElementAt(mob, 0);
        assertFalse(h.targetLocked);
        // Nothing focused, or low graphics on: the key does nothing.
        me.resetTargets();
        h.handleKey(Screen.keyCode);
        me.setFocus(hung);
        GraphicsReducer.setEnabled(true);
        h.handleKey(Screen.keyCode);
        GraphicsReducer.setEnabled(false);
        me.resetTargets();
        assertFalse(h.targetLocked);
    }

    @Test
    public void tapOnTheCpuLabelSavesCpuSavingWhichHidesTheMapLines() throws Exception {
        GameHarness.start();
        // Tapping (170, 10) turns CPU saving on and stores "CpuIsSpeed". loadSettings then reads
        // it back as true even after the field was cleared.
        tap(170, 10);
        Frame f = new Frame();
        boolean saved = Prefs.getBoolean("CpuIsSpeed", false);
        CpuSpeedToggle.cpuSpeedMode = false;
        CpuSpeedToggle.loadSettings();
        boolean loaded = CpuSpeedToggle.cpuSpeedMode;
        // The second tap turns it off. The check with a default of true proves that false was
        // actually stored.
        tap(170, 10);
        assertTrue(saved && loaded && f.has("Đã bật chức năng treo game, giảm CPU") && !f.has("[K"));
        assertFalse(CpuSpeedToggle.cpuSpeedMode || Prefs.getBoolean("CpuIsSpeed", true));
    }
}

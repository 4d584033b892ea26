/*
 * Tests the auto pickup module through its pick.* preferences, its menu rows and single pickup
 * passes. settings() writes the preferences, reloads them with the private loadSettings and zeroes
 * the per-item pick counts. pass() runs one pass with the rate limit lifted. Private members are
 * reached by reflection, and call() only finds methods whose parameters are all int. setUp starts
 * every test with pickup off at distance 200, an empty ground and the player at (480, 336), and
 * tearDown leaves pickup off at distance 50.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.awt.image.BufferedImage;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Arrays;

import javax.microedition.lcdui.Display;

import main.GameMidlet;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.microemu.device.j2se.J2SEMutableImage;

/** Auto pickup (Main Mod -> Tự nhặt). */
public class AutoPickupTest {
    private final AutoPickupModule m = AutoPickupModule.getInstance();

    @Before
    public void setUp() throws Exception {
        GameHarness.start();
        settings(false, false, false, "", "", 200, "");
        GameState.groundItems.removeAllElements();
        Player me = Player.getMe();
        me.x = 480;
        me.y = 336;
        // No leftover move target, so a test can tell when a pass makes the player walk.
        me.moveTarget = null;
    }

    @After
    public void tearDown() throws Exception {
        settings(false, false, false, "", "", 50, "");
        GameState.groundItems.removeAllElements();
    }

    /** Stores the "pick." settings and reads them back as the module does at start. */
    private void settings(boolean on, boolean byList, boolean mine, String white, String black, int distance,
            String drop) throws Exception {
        Prefs.putBoolean("pick.enabled", on);
        // pickAll is always the opposite of pickByList, so exactly one of the two modes is stored.
        Prefs.putBoolean("pick.pickAll", !byList);
        Prefs.putBoolean("pick.pickByList", byList);
        Prefs.putBoolean("pick.onlyMyItems", mine);
        Prefs.putString("pick.whiteList", white);
        Prefs.putString("pick.blackList", black);
        Prefs.putInt("pick.distance", distance);
        // autoDrop follows from the drop list, and an empty list turns it off.
        Prefs.putBoolean("pick.autoDrop", drop.length() > 0);
        Prefs.putString("pick.dropList", drop);
        // The recent pick counts are zeroed after the reload, so picks from an earlier case do not
        // show up in picked().
        call("loadSettings");
        Arrays.fill((int[]) field("recentItemIds").get(m), 0);
        Arrays.fill((byte[]) field("recentItemCounts").get(m), (byte) 0);
    }

    private Field field(String name) throws Exception {
        Field f = AutoPickupModule.class.getDeclaredField(name);
        f.setAccessible(true);
        return f;
    }

    private Object call(String name, Object... args) throws Exception {
        Class[] types = new Class[args.length];
        // Every parameter type is taken to be int, so a method with any other parameter types
        // makes getDeclaredMethod throw NoSuchMethodException.
        Arrays.fill(types, int.class);
        Method method = AutoPickupModule.class.getDeclaredMethod(name, types);
        method.setAccessible(true);
        return method.invoke(m, args);
    }

    /** How often the item was picked. */
    private int picked(int itemId) throws Exception {
        return ((Integer) call("getRecentCount", itemId)).intValue();
    }

    /** One pickup pass, the 550 ms wait over. */
    private void pass() throws Exception {
        // Setting the last pick time to 0 makes the wait look long over, so pickNearbyItems acts
        // at once.
        field("lastPickTime").setLong(m, 0);
        m.pickNearbyItems();
    }

    private static void ground(int itemId, int template, int x, int owner) {
        // Fields: item id, template, quantity 1, x, y 336 and owner. In the rule cases below,
        // owner -1 passes the only-my-items rule and owner 2001 fails it.
        MessageHandler.getInstance().onMessage("ground " + itemId + " " + template + " 1 " + x + " 336 " + owner);
    }

    /** Picks the row with this id in the menu on screen. */
    static MenuEntry row(int id, boolean select) {
        MenuBuilder menu = MenuBuilder.getInstance();
        // Looks for the first visible row with this action id. With select true it also runs the
        // row as if chosen, and with no match the test fails.
        for (int i = 0; i < menu.items.size(); i++) {
            MenuEntry e = (MenuEntry) menu.items.get(i);
            if (e.actionId == id) {
                if (select) menu.onSelect(i);
                return e;
            }
        }
        fail("no row " + id + " in " + MenuBuilder.getTitle());
        return null;
    }

    /** Waits (up to 10 s, for a busy machine) until the server got the request. */
    static void sent(int from, String prefix) throws Exception {
        String got = null;
        // Up to five lookups, stopping at the first that finds the request.
        for (int i = 0; i < 5 && got == null; i++) got = GameHarness.request(from, prefix);
        assertNotNull(prefix, got);
    }

    private static String lastNotice() {
        // The newest notice line on screen.
        return (String) GameState.notifier.lines.lastElement();
    }

    @Test
    public void pickupFromTheMenuPicksAnItemInRangeAndHoldsAttackingUntilItIsGone() throws Exception {
        HudMenu.getInstance().showMainMenu();
        // Main menu row 5 opens the pickup menu, and row 1 there switches pickup on.
        row(5, true);
        row(1, true);
        assertTrue(lastNotice(), lastNotice().startsWith("Auto Nhặt: "));
        assertTrue(Prefs.getBoolean("pick.enabled", false));
        // The item at x 600 is 120 px from the player, inside the distance of 200 stored in setUp.
        GameHarness.tell("ground 901 76 1 600 336 -1");
        int from = GameHarness.requests.size();
        field("lastPickTime").setLong(m, 0);
        Thread.sleep(150);
        GameHarness.frames(1);
        sent(from, "requestPickItem 901");
        // x is already 600 right after the request, so the player jumped there; the rules test
        // below shows that only shorter distances are walked.
        assertEquals(600, Player.getMe().x);
        sent(from, "sendPosition 600 336");
        // isPicking stays true while the item lies on the ground, and after it is gone one more
        // pass turns it false.
        assertTrue(m.isPicking());
        GameHarness.waitFor("the pick", () -> GameState.groundItems.isEmpty());
        assertEquals(76, Player.getMe().items[7].info.id);
        field("lastPickTime").setLong(m, 0);
        Thread.sleep(150);
        GameHarness.frames(1);
        assertFalse(m.isPicking());
        row(1, true);
    }

    @Test
    public void autoDropDropsABagItemOnTheDropList() throws Exception {
        // A drop list of "76" also turns auto drop on. The first round must drop slot 9, and the
        // second, with slot 9 already empty, must send no item use.
        settings(false, false, false, "", "", 200, "76");
        GameHarness.tell("item bag 9 76 2");
        for (int i = 0; i < 2; i++) {
            int from = GameHarness.requests.size();
            // Zeroing the last drop time lifts the drop wait for each round.
            field("lastDropTime").setLong(m, 0);
            Thread.sleep(250);
            GameHarness.frames(1);
            if (i == 0) sent(from, "sendItemUse 2 1 9 -1");
            else BattleStateTest.none(from, "sendItemUse");
            GameHarness.waitFor("the drop", () -> Player.getMe().items[9] == null);
        }
    }

    @Test
    public void theListFormsTheDistanceInputAndTheRadiusAreSavedAndShown() throws Exception {
        m.showMainMenu();
        int[] rows = {6, 7, 8};
        String[] keys = {"pick.whiteList", "pick.blackList", "pick.dropList"};
        for (int i = 0; i < 3; i++) {
            row(rows[i], true);
            final Display display = Display.getDisplay(GameMidlet.instance);
            GameHarness.waitFor("the list form", () -> display.getCurrent() == m.form);
            // Raw input holds spaces, a duplicate 76, an empty entry and a non-number. The row
            // shows "[2 item]", so only 76 and 190 count, while the stored text keeps the input
            // with only the trailing space trimmed.
            m.inputField.setString("76; x;76;;190 ");
            m.commandAction(m.okCommand, m.form);
            GameHarness.waitFor("the game canvas", () -> display.getCurrent() == Game.gameCanvas);
            assertEquals("[2 item]", row(rows[i], false).value);
            assertEquals("76; x;76;;190", Prefs.getString(keys[i], ""));
        }
        row(4, true);
        ChatBox box = ChatBox.getInstance();
        assertTrue(box.isShown);
        // 900 reads back as 500. In the loop, 20 reads back as 50, and "abc" leaves it at 50,
        // which is also the value saved.
        box.input.setText("900");
        box.ok();
        assertFalse(box.isShown);
        assertEquals("[500", row(4, false).value);
        for (String typed : new String[] {"20", "abc"}) {
            row(4, true);
            box.input.setText(typed);
            box.ok();
            assertEquals("[50", row(4, false).value);
        }
        assertEquals(50, Prefs.getInt("pick.distance", 0));
        String[] flags = {"pick.pickByList", "pick.onlyMyItems", "pick.autoDrop"};
        for (int i = 0; i < 3; i++) {
            // Rows 2, 3 and 5 switch on list mode, only-my-items and auto drop.
            row(new int[] {2, 3, 5}[i], true);
            assertTrue(flags[i], Prefs.getBoolean(flags[i], false));
        }

        // The list counts must survive a reload, shown on the drop list row first and on the black
        // list row after the menu is rebuilt.
        Prefs.putBoolean("pick.enabled", true);
        call("loadSettings");
        assertEquals("[2 item]", row(8, false).value);
        m.showMainMenu();
        assertEquals("[2 item]", row(7, false).value);
        GameHarness.frames(1);
        // The player's screen position is the world position minus the camera.
        int x = Player.getMe().x - GameState.cameraX, y = Player.getMe().y - GameState.cameraY;
        // With pickup on, the pixel 50 px to the right of the player is pure green, matching the
        // saved distance of 50; after row 1 turns pickup off it is not.
        assertEquals(0x00FF00, pixel(x + 50, y));
        row(1, true);
        assertTrue(0x00FF00 != pixel(x + 50, y));
    }

    private static int pixel(int x, int y) {
        // Paints the game canvas into an offscreen image the size of the screen and returns the
        // RGB at one point with the alpha byte masked off.
        J2SEMutableImage image = new J2SEMutableImage(Screen.width, Screen.height);
        Game.gameCanvas.paint(new GameStartTest.TextRecorder(image));
        return ((BufferedImage) image.getImage()).getRGB(x, y) & 0xFFFFFF;
    }

    @Test
    public void eachPickupRuleKeepsItsItemOnTheGround() throws Exception {
        Player me = Player.getMe();
        // range and movement: out of range stays, 60-100 walks there, 100 or more jumps
        settings(true, false, false, "", "", 90, "");
        // With distance 90, the item at 580 is 100 px away and stays. The one at 550 is 70 px away
        // and is picked by walking: moveTarget becomes 550 while x stays 480.
        ground(901, 76, 580, -1);
        pass();
        assertEquals(0, picked(901));
        ground(902, 76, 550, -1);
        pass();
        assertEquals(1, picked(902));
        assertEquals(550, me.moveTarget.x);
        assertEquals(480, me.x);

        // black list beats the drumstick; the drumstick is picked at once at any range
        settings(true, false, false, "", "74", 50, "");
        // Template 74 at x 900, 420 px away, is blacklisted and stays. With an empty black list,
        // the same item is picked even though it is far beyond distance 50.
        ground(903, 74, 900, -1);
        pass();
        assertEquals(0, picked(903));
        settings(true, false, false, "", "", 50, "");
        pass();
        assertEquals(1, picked(903));
        GameState.groundItems.removeAllElements();

        // by list, only mine: the last item fails the rule, the first is picked instead
        int[][] cases = {{1, 0, 190}, {0, 1, 76}};
        // Each case holds list mode, only-mine, and the template of item 905. In the first, 905
        // has template 190, which is not on the white list "76". In the second, 905 belongs to
        // owner 2001. Either way 904 is picked and 905 is not.
        for (int[] c : cases) {
            settings(true, c[0] == 1, c[1] == 1, "76", "", 200, "");
            ground(904, 76, 500, -1);
            ground(905, c[2], 500, c[1] == 1 ? 2001 : -1);
            pass();
            assertEquals(0, picked(905));
            assertEquals(1, picked(904));
            GameState.groundItems.removeAllElements();
        }

        // ten picks of one item at most; none with a full bag
        settings(true, false, false, "", "", 200, "");
        ground(906, 76, 500, -1);
        // Eleven passes over one item count only ten picks, and the module stops reporting a pick
        // after that.
        for (int i = 0; i < 11; i++) pass();
        assertEquals(10, picked(906));
        assertFalse(m.isPicking());
        ground(907, 76, 500, -1);
        Item[] bag = me.items;
        // A one-slot bag stands in for a full bag, so 907 is not picked. The finally block
        // restores the real bag even if the pass throws.
        me.items = new Item[] {bag[0]};
        try {
            pass();
        } finally {
            me.items = bag;
        }
        assertEquals(0, picked(907));
        // 500 ms after the last pick is still inside the wait and 560 ms is past it, so the limit
        // lies between the two.
        field("lastPickTime").setLong(m, System.currentTimeMillis() - 500);
        m.pickNearbyItems();
        assertEquals(0, picked(907));
        field("lastPickTime").setLong(m, System.currentTimeMillis() - 560);
        m.pickNearbyItems();
        assertEquals(1, picked(907));
    }
}

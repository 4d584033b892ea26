package unnamed;

import static org.junit.Assert.*;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

import org.junit.After;
import org.junit.Test;

/** SKH menu: store and sell (AutoMove), the navigator, the ticket and their saved toggles. */
public class AutoMoveTest {
    static final MessageHandler H = MessageHandler.getInstance();
    static final AutoMove MOVE = AutoMove.getInstance();
    static final AutoUseModule SKH = AutoUseModule.getInstance();
    static Item[] worldBag;

    /** Makes the module's tasks due. */
    static void due(Object module, String scheduler) throws Exception {
        Field f = module.getClass().getDeclaredField(scheduler);
        f.setAccessible(true);
        Field t = TaskScheduler.class.getDeclaredField("tasks");
        t.setAccessible(true);
        ObjectList tasks = (ObjectList) t.get(f.get(module));
        Field last = TimedTask.class.getDeclaredField("lastRunMillis");
        last.setAccessible(true);
        for (int i = 0; i < tasks.size(); i++) last.setLong(tasks.get(i), 0);
    }

    static void waypoints() {
        H.onMessage("waypoint 300 336 5 Đồi Cỏ");
        H.onMessage("waypoint 400 336 21 Nhà Gió");
        H.onMessage("waypoint 500 336 24 Cửa hàng");
    }

    /** On the map at (x, 336) with a bag of these item templates ("tpl" or "tpl 1 opt:param"). */
    static void at(int map, int x, String... bag) throws Exception {
        BattleStateTest.onMap5();
        if (worldBag == null) worldBag = Player.getMe().items;
        H.onMessage("map " + map);
        waypoints();
        H.onMessage("itemtpl 900 0 0 0 Giáp Thần");
        H.onMessage("itemtpl 901 0 7 0 Nhẫn thần");
        H.onMessage("itemtpl 902 0 1 0 Găng");
        ItemTemplate.get(902).rank = 11;
        H.onMessage("opttpl 200 $Kích hoạt");
        Player.getMe().x = x;
        Player.getMe().items = new Item[bag.length];
        for (int i = 0; i < bag.length; i++) H.onMessage("item bag " + i + " " + bag[i] + (bag[i].length() < 4 ? " 1" : ""));
    }

    /**
     * AutoMove steps until state 0, playing the server: a sale gets a confirm dialog, a store or a
     * confirmed sale empties the slot, a map comes with its waypoints. Returns the requests sent.
     */
    static String steps(int n) throws Exception {
        int from = GameHarness.requests.size();
        for (int k = 0; k < n && (k == 0 || MOVE.state != 0); k++) {
            int before = GameHarness.requests.size();
            due(MOVE, "timer");
            BattleStateTest.set("lastMapRequest", 0);
            GameHarness.frames(2);
            Thread.sleep(60);
            for (int j = before; j < GameHarness.requests.size(); j++) {
                String r = (String) GameHarness.requests.elementAt(j);
                if (r.startsWith("sendSlotAction 0 1 ") && confirm) Screen.activeDialog = new Popup("?", null);
                if (r.startsWith("sendAction 1 ") || r.startsWith("sendSlotAction 1 1 ")) {
                    Player.getMe().items[Integer.parseInt(r.substring(r.lastIndexOf(' ') + 1))] = null;
                }
            }
            if (GameState2.waypoints.size() == 0) waypoints();
        }
        return BattleStateTest.sent(from);
    }

    static boolean confirm = true;

    @After
    public void restore() {
        MOVE.autoAttack = MOVE.autoHeal = false;
        MOVE.state = 0;
        confirm = true;
        if (worldBag != null) Player.getMe().items = worldBag;
        AutoTrain.getInstance().enabled = false;
        AutoNavigator.getInstance().enabled = false;
        SKH.useItemEnabled = false;
        BattleState.stopMoving();
        Game.panel.reset();
    }

    @Test
    public void storesTheValuablesAtHomeThenReturnsToTheSavedMapZoneAndSpot() throws Exception {
        at(5, 480, "211", "900", "13");
        SKH.onMenuItem(2, null);
        String sent = steps(2);
        GameHarness.waitFor("home", () -> GameState2.mapId == 21);
        assertFalse(AutoTrain.getInstance().isActive());
        H.onMessage("zone 2");
        sent += steps(30);
        assertEquals(0, MOVE.state);
        assertTrue(AutoTrain.getInstance().isActive());
        assertTrue(sent, sent.matches(".*requestChangeMap 21.*sendPosition 85 336.*sendCommand 3, sendAction 1 1,"
                + " sendPosition 300 336.*requestChangeMap 5, changeZone 0, sendPosition 480 336.*"));
        assertEquals("5 0 480", GameState2.mapId + " " + GameState2.zoneId + " " + Player.getMe().x);
        assertEquals(-1, sent.indexOf("sendAction 1 0"));
    }

    @Test
    public void sellsAtTheShopWhatIsNotKeptWhenTheBagIsFull() throws Exception {
        at(5, 480, "211", "521", "13", "900", "0 1 107:1", "6 1 200:1", "902", "901", "0 1 35:1", "454");
        SKH.onMenuItem(1, null);
        String sent = steps(40);
        assertEquals(0, MOVE.state);
        assertNull(Screen.activeDialog);
        assertTrue(sent, sent.matches(".*requestChangeMap 24.*sendPosition 389 336.*sendCommand 16, sendMenuSelect 16 0,"
                + " sendSlotAction 0 1 9, sendSlotAction 1 1 9, sendSlotAction 0 1 7, sendSlotAction 1 1 7,"
                + " sendSlotAction 0 1 0, sendSlotAction 1 1 0, sendPosition 300 336.*requestChangeMap 5.*"));
    }

    @Test
    public void aSaleThatIsNotConfirmedIsRetriedFiveTimesPerSlot() throws Exception {
        confirm = false;
        at(24, 389, "211", "454");
        MOVE.autoHeal = true;
        String sent = steps(30);
        assertEquals(0, MOVE.state);
        assertEquals(6, sent.split("sendSlotAction 0 1 1\\b").length - 1);
        assertEquals(6, sent.split("sendSlotAction 0 1 0\\b").length - 1);
    }

    @Test
    public void theNavigatorTakesTheCharacterBackToTheTrainingMap() throws Exception {
        at(5, 480, "211");
        SKH.onMenuItem(3, null);
        assertTrue(AutoNavigator.getInstance().enabled);
        AutoTrain.getInstance().enabled = true;
        AutoTrain.getInstance().startTime = Clock.now();
        GameHarness.frames(1);
        H.onMessage("map 6");
        waypoints();
        int from = GameHarness.requests.size();
        GameHarness.frames(2);
        assertTrue(AutoNavigator.getInstance().isRunning());
        assertNotNull(GameHarness.request(from, "requestChangeMap 5"));
        BattleStateTest.reach(5);
        GameHarness.frames(1);
        assertFalse(AutoNavigator.getInstance().isRunning());
        SKH.onMenuItem(3, null);
    }

    @Test
    public void theTicketIsUsedEverySecondUnlessItsTimerOrATripRuns() throws Exception {
        at(5, 480, "211", "521");
        SKH.onMenuItem(4, null);
        int from = GameHarness.requests.size();
        due(SKH, "scheduler");
        GameHarness.frames(1);
        assertNotNull(GameHarness.request(from, "sendItemUse 0 1 1 -1"));
        H.onMessage("timer 4387 60");
        from = GameHarness.requests.size();
        due(SKH, "scheduler");
        GameHarness.frames(1);
        Player.timers.removeElement(CountdownTimer.findTimer(4387));
        MOVE.state = 1;
        due(SKH, "scheduler");
        GameHarness.frames(1);
        BattleStateTest.none(from, "sendItemUse");
        SKH.onMenuItem(4, null);
    }

    @Test
    public void theThreeTogglesWithTheEmptyKeyReadBackAsOne() throws Exception {
        GameHarness.start();
        Method load = AutoUseModule.class.getDeclaredMethod("loadSettings");
        load.setAccessible(true);
        SKH.onMenuItem(1, null);
        assertTrue(MOVE.autoHeal);
        load.invoke(SKH);
        assertFalse(MOVE.autoHeal);
        SKH.onMenuItem(3, null);
        SKH.onMenuItem(4, null);
        SKH.useItemEnabled = false;
        load.invoke(SKH);
        assertTrue(MOVE.autoHeal && MOVE.autoAttack && AutoNavigator.getInstance().enabled && SKH.useItemEnabled);
        SKH.onMenuItem(3, null);
        load.invoke(SKH);
        assertFalse(MOVE.autoHeal || MOVE.autoAttack || AutoNavigator.getInstance().enabled);
        assertTrue(SKH.useItemEnabled);
        SKH.onMenuItem(4, null);
    }
}

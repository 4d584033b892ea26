/*
 * Drives AutoMove's store and sell trips and AutoUseModule's navigator, ticket and saved toggles
 * through the game harness. at() puts the player on map 5 with a given bag, a menu item on
 * AutoUseModule starts a mode, and steps() advances the trip frame by frame, returning the
 * requests it caused. due() forces each scheduled task due by reflection, so no test waits on real
 * intervals. All tests share the same singletons and the static confirm flag, so restore() undoes
 * every change after each test.
 */
package unnamed;

import static org.junit.Assert.*;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

import org.junit.After;
import org.junit.Test;

/** SKH menu: store and sell (AutoMove), the navigator, the ticket and their saved toggles. */
public class AutoMoveTest {
    /**
     * Shared singletons that every test mutates; restore() puts back each field the tests change.
     */
    static final MessageHandler H = MessageHandler.getInstance();
    static final AutoMove MOVE = AutoMove.getInstance();
    static final AutoUseModule SKH = AutoUseModule.getInstance();

    /** Makes the module's tasks due. */
    static void due(Object module, String scheduler) throws Exception {
        // Reads the module's private scheduler field by the given name, then its task list, and
        // zeroes each task's last run time so every task counts as overdue on the next frame.
        Field f = module.getClass().getDeclaredField(scheduler);
        f.setAccessible(true);
        Field t = TaskScheduler.class.getDeclaredField("tasks");
        t.setAccessible(true);
        ObjectList tasks = (ObjectList) t.get(f.get(module));
        Field last = TimedTask.class.getDeclaredField("lastRunMillis");
        last.setAccessible(true);
        for (int i = 0; i < tasks.size(); i++) last.setLong(tasks.get(i), 0);
    }

    /**
     * On map 5 at (x, 336), the capsule in use, with a bag of these item templates ("tpl" or "tpl 1
     * opt:param"); the server holds the bag, unless `confirm` is off (then it confirms no sale).
     */
    static void at(int x, String... bag) throws Exception {
        BattleStateTest.onMap5();
        BattleState.useNormalCapsule = true;
        BattleState.capsuleDelay = 0;
        // Both templates are defined before any bag line refers to them; template 902 also gets
        // rank 11 on the client.
        GameHarness.tell("itemtpl 901 0 7 0 0 Nhẫn thần");
        GameHarness.tell("itemtpl 902 0 1 0 0 Găng");
        ItemTemplate.get(902).rank = 11;
        H.onMessage("opttpl 200 $Kích hoạt");
        Player.getMe().x = x;
        GameHarness.tell("bagsize " + bag.length + " 5 10");
        for (int i = 0; i < bag.length; i++) {
            // An entry shorter than four characters is a bare template id and gets a quantity of 1
            // appended, e.g. "76" in slot 0 becomes "item bag 0 76 1", while "0 1 107:1" is sent
            // as written.
            String line = "item bag " + i + " " + bag[i] + (bag[i].length() < 4 ? " 1" : "");
            if (confirm) GameHarness.tell(line);
            else H.onMessage(line);
        }
    }

    /** AutoMove steps until state 0, each frame's server answers in before the next. Returns the requests sent. */
    static String steps(int n) throws Exception {
        // Only requests sent from this count onward are returned.
        int from = GameHarness.requests.size();
        // The first step always runs, and later steps stop once the state is back at 0, so n is an
        // upper bound: steps(30) may run far fewer.
        for (int k = 0; k < n && (k == 0 || MOVE.state != 0); k++) {
            due(MOVE, "scheduler");
            // Clearing lastMapRequest lets the next map change be requested without waiting.
            BattleStateTest.set("lastMapRequest", 0);
            // Two frames per step. After each one, zones is nulled and a zone list is requested,
            // and the wait for the reply ensures the server's answers to that frame have arrived
            // before the next frame runs.
            for (int j = 0; j < 2; j++) {
                GameHarness.frames(1);
                GameState.getInstance().zones = null;
                PacketSender.getInstance().requestZoneList();
                GameHarness.waitFor("the answers", () -> GameState.getInstance().zones != null);
            }
        }
        // The zone-list requests used as markers are cut out, so the patterns in the tests see
        // only the trip's own requests.
        return BattleStateTest.sent(from).replaceAll(", requestZoneList|requestZoneList, ", "");
    }

    /**
     * Read by at(). restore() sets it back to true after tests that turn it off to leave sales
     * unconfirmed.
     */
    static boolean confirm = true;

    @After
    public void restore() {
        // Stops both trip modes and returns the state to idle. It also puts back the capsule delay
        // of 500 that at() set to 0.
        MOVE.autoStore = MOVE.autoSell = false;
        MOVE.state = 0;
        confirm = true;
        BattleState.capsuleDelay = 500;
        AutoTrain.getInstance().enabled = false;
        AutoNavigator.getInstance().enabled = false;
        SKH.useItemEnabled = false;
        BattleState.stopMoving();
        Game.panel.reset();
    }

    @Test
    public void storesTheValuablesAtHomeThenReturnsToTheSavedMapZoneAndSpot() throws Exception {
        // Menu item 2 starts the store trip. After its first step, AutoTrain must be inactive
        // while the trip runs.
        at(480, "193", "211", "900", "13");
        SKH.onMenuItem(2, null);
        String sent = steps(1);
        assertFalse(AutoTrain.getInstance().isActive());
        // The zone is changed to 2 mid-trip. The pattern below still expects changeZone 0 on the
        // way back, so the trip returns to the zone it saved rather than the current one.
        H.onMessage("zone 2");
        sent += steps(30);
        assertEquals(0, MOVE.state);
        assertTrue(AutoTrain.getInstance().isActive());
        // The pattern fixes the order: item use from slot 0, map 21, walk to x 85, the box command
        // and one action, item use again, map 5, zone 0, and back to x 480.
        assertTrue(sent, sent.matches(".*sendItemUse 0 1 0 -1.*requestChangeMap 21.*sendPosition 85 336.*sendCommand 3,"
                + " sendAction 1 2, sendItemUse 0 1 0 -1.*requestChangeMap 5, changeZone 0, sendPosition 480 336.*"));
        assertEquals("5 0 480", TileMap.mapId + " " + TileMap.zoneId + " " + Player.getMe().x);
        // Splitting on sendAction gives one more piece than there are matches, so this asserts
        // exactly one action.
        assertEquals(1, sent.split("sendAction").length - 1);
        // Template 900 ends in the first box slot, so it is the item that was stored.
        assertEquals(900, Player.getMe().boxItems[0].info.id);
    }

    @Test
    public void sellsAtTheShopWhatIsNotKeptWhenTheBagIsFull() throws Exception {
        // Twelve entries fill the bag. Menu item 1 starts the sell trip, and only slots 9 and 1
        // may be sold.
        at(480, "193", "76", "211", "521", "13", "900", "0 1 107:1", "6 1 200:1", "902", "901", "0 1 35:1", "454");
        SKH.onMenuItem(1, null);
        String sent = steps(40);
        assertEquals(0, MOVE.state);
        assertNull(Screen.activeDialog);
        assertTrue(sent, sent.matches(".*requestChangeMap 24.*sendPosition 389 336.*sendCommand 16, sendMenuSelect 16 0,"
                + " sendSlotAction 0 1 9, sendSlotAction 1 1 9, sendSlotAction 0 1 1, sendSlotAction 1 1 1,"
                + " sendItemUse 0 1 0 -1.*requestChangeMap 5.*"));
        // Slots 1 and 9 are emptied, while slot 0 is kept.
        assertTrue(Player.getMe().items[1] == null && Player.getMe().items[9] == null && Player.getMe().items[0] != null);
    }

    @Test
    public void aSaleThatIsNotConfirmedIsRetriedFiveTimesPerSlot() throws Exception {
        // With confirm off, the server never takes the sold items away, so every sale looks
        // unconfirmed.
        confirm = false;
        at(389, "76", "0");
        // The test starts on map 24 at x 389, so the sale begins at once with no trip first.
        PacketSender.getInstance().requestChangeMap(24);
        BattleStateTest.reach(24);
        MOVE.autoSell = true;
        String sent = steps(30);
        assertEquals(0, MOVE.state);
        // Six sends of each action are the first try plus five retries. The \b keeps "0 1 1" from
        // also matching "0 1 10" and the like.
        assertEquals(6, sent.split("sendSlotAction 0 1 1\\b").length - 1);
        assertEquals(6, sent.split("sendSlotAction 0 1 0\\b").length - 1);
    }

    @Test
    public void theNavigatorTakesTheCharacterBackToTheTrainingMap() throws Exception {
        at(480, "211");
        // Menu item 3 switches the navigator on. With training enabled and timed, reaching map 6
        // makes it run and request map 5, and it stops once map 5 is reached.
        SKH.onMenuItem(3, null);
        assertTrue(AutoNavigator.getInstance().enabled);
        AutoTrain.getInstance().enabled = true;
        AutoTrain.getInstance().startTime = Clock.now();
        GameHarness.frames(1);
        int from = GameHarness.requests.size();
        PacketSender.getInstance().requestChangeMap(6);
        BattleStateTest.reach(6);
        GameHarness.frames(1);
        assertTrue(AutoNavigator.getInstance().isRunning());
        GameHarness.frames(1);
        assertNotNull(GameHarness.request(from, "requestChangeMap 5"));
        BattleStateTest.reach(5);
        GameHarness.frames(1);
        assertFalse(AutoNavigator.getInstance().isRunning());
        // A second selection switches the navigator off again.
        SKH.onMenuItem(3, null);
    }

    @Test
    public void theTicketIsUsedEverySecondUnlessItsTimerOrATripRuns() throws Exception {
        at(480, "211", "521");
        // Menu item 4 enables item use. With the tasks due, one frame uses bag slot 1, which holds
        // template 521.
        SKH.onMenuItem(4, null);
        int from = GameHarness.requests.size();
        due(SKH, "scheduler");
        GameHarness.frames(1);
        assertNotNull(GameHarness.request(from, "sendItemUse 0 1 1 -1"));
        GameHarness.waitFor("the ticket's timer", () -> MoveHelper.hasTicketEffect());
        from = GameHarness.requests.size();
        due(SKH, "scheduler");
        GameHarness.frames(1);
        // With the ticket's timer gone but MOVE.state set to 1 as a running trip, no frame since
        // `from` may use an item. This covers the frame with the timer present as well as the one
        // with the trip.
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
        // loadSettings is private, so it is reached by reflection to read the stored toggles back.
        Method load = AutoUseModule.class.getDeclaredMethod("loadSettings");
        load.setAccessible(true);
        SKH.onMenuItem(1, null);
        assertTrue(MOVE.autoSell);
        load.invoke(SKH);
        // Toggling sell alone and reloading reads autoSell back as false.
        assertFalse(MOVE.autoSell);
        SKH.onMenuItem(3, null);
        SKH.onMenuItem(4, null);
        SKH.useItemEnabled = false;
        load.invoke(SKH);
        // After items 3 and 4 are toggled too, a reload sets all four flags, including
        // useItemEnabled, which was cleared just before.
        assertTrue(MOVE.autoSell && MOVE.autoStore && AutoNavigator.getInstance().enabled && SKH.useItemEnabled);
        SKH.onMenuItem(3, null);
        load.invoke(SKH);
        // Toggling item 3 once more and reloading clears sell, store and the navigator together,
        // while useItemEnabled stays on.
        assertFalse(MOVE.autoSell || MOVE.autoStore || AutoNavigator.getInstance().enabled);
        assertTrue(SKH.useItemEnabled);
        SKH.onMenuItem(4, null);
    }
}

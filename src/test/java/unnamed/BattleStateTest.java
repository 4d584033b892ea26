/*
 * Checks map travel and boss notices against the game running in the shared harness. Each test
 * starts from onMap5, which reloads the sample world, stops any travel, clears the map request
 * throttle and turns the capsule off. A test then calls BattleState.requestMap, steps frames by
 * hand and reads the request lines the server logged. Static settings that tests change are put
 * back by restore after each test, because every test shares one JVM and one game.
 */
package unnamed;

import static org.junit.Assert.*;

import java.lang.reflect.Field;

import org.junit.After;
import org.junit.Test;
import org.microemu.device.j2se.J2SEMutableImage;

/** Map travel (BattleState) and boss notices (BossAnnouncement, BossHunt). */
public class BattleStateTest {
    /**
     * One handler instance, used to feed server lines straight to the client without going through
     * the socket.
     */
    static final MessageHandler H = MessageHandler.getInstance();

    /** On map 5 of the sample world, no travel, no recent map request, capsule off. */
    static void onMap5() throws Exception {
        GameHarness.start();
        BattleState.stopMoving();
        set("lastMapRequest", 0);
        BattleState.useNormalCapsule = false;
    }

    /**
     * Undoes the static changes the tests make (capsule use, both delays, boss list and notices,
     * the HUD panel); without this they would leak into the next test in the same JVM.
     */
    @After
    public void restore() {
        BattleState.stopMoving();
        BattleState.useNormalCapsule = true;
        BattleState.xmapDelay = 500;
        BattleState.capsuleDelay = 500;
        BossAnnouncement.activeBosses.clear();
        BossAnnouncement.enabled = false;
        Game.panel.reset();
    }

    static void set(String field, long value) throws Exception {
        // The field is private and static, so it is set by reflection with a null target.
        Field f = BattleState.class.getDeclaredField(field);
        f.setAccessible(true);
        f.setLong(null, value);
    }

    static String sent(int from) {
        // Only the requests logged after index from are joined, as a list string such as
        // "[requestChangeMap 6, sendPosition 1 2]", so older requests cannot match.
        return GameHarness.requests.subList(from, GameHarness.requests.size()).toString();
    }

    static void none(int from, String request) throws Exception {
        // Waits 100 ms so a late request has time to be logged before the test asserts that none
        // of them contains the text.
        Thread.sleep(100);
        assertEquals(-1, sent(from).indexOf(request));
    }

    static void reach(final int map) throws Exception {
        // Arrival counts only once the map's waypoints are loaded. The extra frame lets the travel
        // logic see that it has arrived.
        GameHarness.waitFor("map " + map, () -> TileMap.mapId == map && TileMap.waypoints.size() > 0);
        GameHarness.frames(1);
    }

    static int travel(int map) {
        // Returns the request count from before the call, so callers search only the requests this
        // trip produced.
        int from = GameHarness.requests.size();
        BattleState.requestMap(map);
        GameHarness.frames(1);
        return from;
    }

    static void capsuleList() throws Exception {
        GameHarness.waitFor("the capsule list", () -> TileMap.capsuleMaps != null);
    }

    @Test
    public void travelsThroughTheWaypointsThatLeadToTheMapAndBack() throws Exception {
        onMap5();
        int from = travel(6);
        assertTrue(BattleState.isTravelling());
        assertNotNull(GameHarness.request(from, "requestChangeMap 6"));
        assertEquals(948, Player.getMe().x);
        reach(6);
        assertFalse(BattleState.isTravelling());
        set("lastMapRequest", 0);
        travel(5); // back, then two hops through the maps seen
        reach(5);
        set("lastMapRequest", 0);
        from = travel(7);
        reach(6);
        set("lastMapRequest", 0);
        GameHarness.frames(1);
        reach(7);
        // The position updates are stripped with the regex, leaving exactly the two hops, 5 to 6
        // and then 6 to 7.
        assertEquals("[requestChangeMap 6, requestChangeMap 7]", sent(from).replaceAll("sendPosition [0-9 ]+, ", ""));
    }

    @Test
    public void capsuleFirstThenItsMapListElseTheWaypointAndTheDrumstickAtHome() throws Exception {
        onMap5();
        BattleState.useNormalCapsule = true;
        // With capsuleDelay at 0 the map change can follow as soon as the capsule's map list has
        // arrived.
        BattleState.capsuleDelay = 0;
        int from = travel(21);
        assertNotNull(GameHarness.request(from, "sendItemUse 0 1 0 -1"));
        capsuleList();
        // Until that list is in, no map change is sent; only the capsule use is.
        assertEquals(-1, sent(from).indexOf("requestChangeMap"));
        GameHarness.frames(1);
        assertNotNull(GameHarness.request(from, "requestChangeMap 21"));
        reach(21);
        assertFalse(BattleState.isTravelling());
        H.onMessage("ground 501 74 1 400 336 -1");
        set("lastPick", 0);
        GameHarness.frames(1);
        assertNotNull(GameHarness.request(from, "requestPickItem 501"));

        onMap5(); // the capsule's list lacks the target: the waypoint
        BattleState.useNormalCapsule = true;
        from = travel(6);
        capsuleList();
        // The list names maps 21 and 22 but not 6, so travel falls back to the waypoint route.
        H.onMessage("capsule 21 22");
        GameHarness.frames(1);
        assertNotNull(GameHarness.request(from, "requestChangeMap 6"));
        assertEquals(948, Player.getMe().x);
        reach(6);

        onMap5(); // no capsule in the bag: the waypoint at once
        BattleState.useNormalCapsule = true;
        Item capsule = Player.getMe().items[0];
        // Slot 0 is emptied only while the request is made and is put back right after. The
        // assertions show the route is chosen at request time: no capsule use is sent, only the
        // map change.
        Player.getMe().items[0] = null;
        from = travel(6);
        Player.getMe().items[0] = capsule;
        assertNotNull(GameHarness.request(from, "requestChangeMap 6"));
        none(from, "sendItemUse");
        reach(6);
    }

    @Test
    public void delaysStopAndAMapOutOfReach() throws Exception {
        onMap5();
        BattleState.xmapDelay = 3000;
        set("lastMapRequest", Clock.now());
        int from = travel(6);
        GameHarness.frames(1);
        none(from, "requestChangeMap");
        set("lastMapRequest", Clock.now() - 3000);
        GameHarness.frames(1);
        assertNotNull(GameHarness.request(from, "requestChangeMap 6"));
        reach(6);

        onMap5();
        BattleState.useNormalCapsule = true;
        BattleState.capsuleDelay = 3000;
        from = travel(21);
        capsuleList();
        GameHarness.frames(2);
        none(from, "requestChangeMap");
        set("capsuleUsedAt", Clock.now() - 3000);
        GameHarness.frames(1);
        assertNotNull(GameHarness.request(from, "requestChangeMap 21"));
        reach(21);

        onMap5();
        from = GameHarness.requests.size();
        BattleState.requestMap(6);
        // stopMoving cancels a trip at once, before any frame has run.
        BattleState.stopMoving();
        assertFalse(BattleState.isTravelling());
        travel(23);
        assertFalse(BattleState.isTravelling());
        // Map 23 cannot be reached, so no line containing "request" is sent and only a notice is
        // shown.
        none(from, "request");
        assertEquals("Không thể đến map: Nhà Lửa", GameState.notifier.lines.lastElement());
    }

    /** The colour of the painted string that starts with the prefix, null when none. */
    static Integer colour(final String prefix) {
        // A one-element array, because the anonymous recorder can only write to an effectively
        // final variable. If several painted strings match, the last one wins; if none is painted,
        // null is returned.
        final Integer[] c = new Integer[1];
        Game.gameCanvas.paint(new GameStartTest.TextRecorder(new J2SEMutableImage(Screen.width, Screen.height)) {
            public void drawString(String s, int x, int y, int anchor) {
                if (s.startsWith(prefix)) c[0] = new Integer(getColor());
            }
        });
        return c[0];
    }

    static void tapFirstBossRow() {
        // A press and release at the same point, 15 px from the right edge at y 110, followed by
        // one frame so the tap is handled.
        Game.gameCanvas.pointerPressed(Screen.width - 15, 110);
        Game.gameCanvas.pointerReleased(Screen.width - 15, 110);
        GameHarness.frames(1);
    }

    @Test
    public void aBossNoticeIsListedOnTheHudHighlightedOnItsMapAndATapTravels() throws Exception {
        onMap5();
        BossAnnouncement.enabled = true;
        GameHarness.server.send("chat Server BOSS Sói Bạc vừa xuất hiện tại Rừng Tre");
        GameHarness.waitFor("the notice", () -> BossAnnouncement.activeBosses.size() == 1);
        String row = "Sói Bạc - Rừng Tre - ";
        // Off its map the row is white (0xFFFFFF). On map 6 it turns yellow (0xFFFF00), as the
        // later assertion shows.
        assertEquals(new Integer(0xFFFFFF), colour(row));
        int from = GameHarness.requests.size();
        tapFirstBossRow();
        assertNotNull(GameHarness.request(from, "requestChangeMap 6"));
        reach(6);
        assertEquals(new Integer(0xFFFF00), colour(row));
        // With map 4 requested, tapping the row while already on the boss's map leaves no trip
        // running.
        BattleState.requestMap(4);
        tapFirstBossRow();
        assertFalse(BattleState.isTravelling());
        BossAnnouncement.enabled = false;
        assertNull(colour(row));
    }

    @Test
    public void bossLinesInBothPhrasingsMapIdsFromTheNamesAndBadLines() throws Exception {
        onMap5();
        // Two phrasings are parsed. The line from Bin is not from Server and is ignored, and the
        // last line, which has an empty boss name, adds nothing. The second Kuku line leaves a
        // single Kuku entry holding Bờ Suối. Núi Xa has no known id, so it gets -1.
        H.onMessage("chat Server BOSS Kuku appear at Nhà Gió");
        H.onMessage("chat Server BOSS Mập vừa xuất hiện tại Núi Xa");
        H.onMessage("chat Server BOSS Kuku vừa xuất hiện tại Bờ Suối");
        H.onMessage("chat Bin Sao sư phụ không đánh đi?");
        H.onMessage("chat Server BOSS  vừa xuất hiện tại Bờ Suối");
        StringBuffer b = new StringBuffer();
        for (int i = 0; i < BossAnnouncement.activeBosses.size(); i++) {
            BossAnnouncement boss = (BossAnnouncement) BossAnnouncement.activeBosses.get(i);
            b.append(boss.bossName + "|" + boss.mapName + "|" + boss.mapId + ";");
        }
        assertEquals("Mập|Núi Xa|-1;Kuku|Bờ Suối|4;", b.toString());
        // Parsed alone, the English phrasing gives Nhà Gió as map 21. So the first line was
        // understood and only later replaced.
        assertEquals(21, new BossAnnouncement("Kuku appear at Nhà Gió").mapId);
    }

    @Test
    public void theBossMenuListsTheBossesAndAPickTravels() throws Exception {
        onMap5();
        H.onMessage("chat Server BOSS Sói Bạc vừa xuất hiện tại Rừng Tre");
        // Menu item 2 opens the boss list. Its first entry is the boss's name, and its last entry
        // returns to the "Main Mod" menu.
        HudMenu.getInstance().onMenuItem(2, null);
        MenuBuilder menu = MenuBuilder.getInstance();
        assertEquals("Boss", SettingsScreen.getTitle());
        assertEquals("Sói Bạc", ((MenuEntry) menu.items.get(0)).label);
        int from = GameHarness.requests.size();
        menu.onSelect(0);
        GameHarness.frames(1);
        assertNotNull(GameHarness.request(from, "requestChangeMap 6"));
        reach(6);
        HudMenu.getInstance().onMenuItem(2, null);
        menu.onSelect(menu.items.size() - 1);
        assertEquals("Main Mod", SettingsScreen.getTitle());
    }
}

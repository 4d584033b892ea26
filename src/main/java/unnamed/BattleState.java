package unnamed;

import java.util.Hashtable;

/**
 * Map travel, run each frame as a module. requestMap sets the target map; isTravelling stays true
 * until the character stands on it or stopMoving is called. Map requests are at least xmapDelay
 * ms apart. With useNormalCapsule, a flying capsule (item 194 or 193) is used first and, after
 * capsuleDelay ms, the target is picked from the capsule's map list. Otherwise the character goes
 * through the current map's waypoint that leads toward the target; the waypoints of every map
 * seen are remembered, so a target several maps away is reached through the known links. A
 * target that no known link leads to ends the travel with a notice. With eatChicken, the
 * drumstick (ground item 74) is picked up whenever the character is on its home map (21 + class).
 */
public class BattleState extends Feature {
    public static int xmapDelay = 500;
    public static long capsuleDelay = 500L;
    public static boolean useNormalCapsule = true;
    public static boolean eatChicken = true;

    private static final int[] CAPSULE_IDS = {194, 193};
    private static final int DRUMSTICK_ID = 74;

    private static BattleState instance;

    private static int targetMap = -1;
    private static long lastMapRequest;
    private static long lastPick;
    private static boolean capsuleTried;
    private static long capsuleUsedAt;

    /** Map id (Integer) to the map ids (int[]) its waypoints lead to. */
    private static final Hashtable links = new Hashtable();

    private BattleState() {
    }

    public static BattleState getInstance() {
        if (instance == null) {
            instance = new BattleState();
        }
        return instance;
    }

    /**
     * Starts travel to mapId. An unknown map (below 0) ends at once with a notice.
     */
    public static void requestMap(int mapId) {
        if (mapId < 0) {
            cannotReach(mapId);
            return;
        }
        targetMap = mapId;
        capsuleTried = false;
        capsuleUsedAt = 0;
    }

    public static boolean isTravelling() {
        return targetMap >= 0;
    }

    public static void stopMoving() {
        targetMap = -1;
        capsuleUsedAt = 0;
    }

    protected void onEnter() {
        activate();
    }

    protected void onExit() {
        Player player = Player.current();
        if (player == null) {
            return;
        }
        learnLinks();
        if (eatChicken && TileMap.mapId == 21 + player.classId) {
            pickDrumstick();
        }
        if (targetMap < 0) {
            return;
        }
        if (TileMap.mapId == targetMap) {
            stopMoving();
            return;
        }
        long now = Clock.now();
        if (now - lastMapRequest < xmapDelay) {
            return;
        }
        if (useNormalCapsule && travelByCapsule(now)) {
            return;
        }
        int next = nextHop(TileMap.mapId, targetMap);
        Location waypoint = next < 0 ? null : findWaypoint(next);
        if (waypoint == null) {
            cannotReach(targetMap);
            stopMoving();
            return;
        }
        MoveHelper.moveTo(waypoint.x, waypoint.y);
        PacketSender.getInstance().requestChangeMap(next);
        lastMapRequest = now;
    }

    /**
     * Returns true while the capsule is in use: once used, it waits capsuleDelay ms and then picks
     * the target from the map list the server sent. If the list lacks the target, or no capsule is
     * in the bag, travel goes on by waypoints.
     */
    private static boolean travelByCapsule(long now) {
        if (capsuleUsedAt > 0) {
            if (now - capsuleUsedAt < capsuleDelay) {
                return true;
            }
            capsuleUsedAt = 0;
            int[] maps = TileMap.capsuleMaps;
            for (int i = 0; maps != null && i < maps.length; i++) {
                if (maps[i] == targetMap) {
                    TileMap.capsuleMaps = null;
                    PacketSender.getInstance().requestChangeMap(targetMap);
                    lastMapRequest = now;
                    return true;
                }
            }
            return false;
        }
        if (capsuleTried) {
            return false;
        }
        capsuleTried = true;
        for (int i = 0; i < CAPSULE_IDS.length; i++) {
            if (GameActions.findSlotOf(new short[]{(short) CAPSULE_IDS[i]}) != -1) {
                TileMap.capsuleMaps = null;
                GameActions.useItemById(CAPSULE_IDS[i]);
                capsuleUsedAt = now;
                return true;
            }
        }
        return false;
    }

    /**
     * Stores the current map's waypoint targets; they are compared every frame, so a waypoint list
     * that arrives after the map id is still recorded.
     */
    private static void learnLinks() {
        if (TileMap.waypoints == null) {
            return;
        }
        Integer key = new Integer(TileMap.mapId);
        int[] known = (int[]) links.get(key);
        int count = TileMap.waypoints.size();
        boolean same = known != null && known.length == count;
        for (int i = 0; same && i < count; i++) {
            same = known[i] == ((Location) TileMap.waypoints.elementAt(i)).mapId;
        }
        if (same) {
            return;
        }
        int[] targets = new int[count];
        for (int i = 0; i < count; i++) {
            targets[i] = ((Location) TileMap.waypoints.elementAt(i)).mapId;
        }
        links.put(key, targets);
    }

    /**
     * Breadth-first search over the known links. Returns the first map to go to from "from", or -1
     * when no known route reaches "to".
     */
    private static int nextHop(int from, int to) {
        Hashtable firstHop = new Hashtable();
        ObjectList queue = new ObjectList();
        queue.add(new Integer(from));
        firstHop.put(new Integer(from), new Integer(-1));
        for (int head = 0; head < queue.size(); head++) {
            Integer map = (Integer) queue.get(head);
            int[] next = (int[]) links.get(map);
            for (int i = 0; next != null && i < next.length; i++) {
                Integer n = new Integer(next[i]);
                if (firstHop.containsKey(n)) {
                    continue;
                }
                int hop = map.intValue() == from ? next[i] : ((Integer) firstHop.get(map)).intValue();
                if (next[i] == to) {
                    return hop;
                }
                firstHop.put(n, new Integer(hop));
                queue.add(n);
            }
        }
        return -1;
    }

    private static Location findWaypoint(int mapId) {
        for (int i = 0; TileMap.waypoints != null && i < TileMap.waypoints.size(); i++) {
            Location waypoint = (Location) TileMap.waypoints.elementAt(i);
            if (waypoint.mapId == mapId) {
                return waypoint;
            }
        }
        return null;
    }

    private static void pickDrumstick() {
        long now = Clock.now();
        if (GameState.groundItems == null || now - lastPick < xmapDelay) {
            return;
        }
        for (int i = 0; i < GameState.groundItems.size(); i++) {
            GroundItem item = (GroundItem) GameState.groundItems.elementAt(i);
            if (item != null && item.template.id == DRUMSTICK_ID) {
                MoveHelper.moveTo(item.x, item.y);
                PacketSender.getInstance().requestPickItem(item.itemId);
                lastPick = now;
                return;
            }
        }
    }

    private static void cannotReach(int mapId) {
        String name = mapId >= 0 && TileMap.mapNames != null && mapId < TileMap.mapNames.length
                ? TileMap.mapNames[mapId] : String.valueOf(mapId);
        GameState.notifier.show("Không thể đến map: " + name, 0);
    }
}

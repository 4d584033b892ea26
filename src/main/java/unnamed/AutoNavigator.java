package unnamed;

/**
 * Brings the character back to its training map. The map is saved whenever Auto Train starts;
 * while enabled and Auto Train runs, a character found on another map (respawned at home, pulled
 * away by the server) travels back there with BattleState. isRunning() is true during that trip,
 * so AutoUseTask holds off meanwhile. AutoMove's own trips are left alone. The toggle is shown and
 * persisted by AutoUseModule. A trip that ends elsewhere is not retried until Auto Train starts
 * again.
 */
public class AutoNavigator extends Feature {
    private static AutoNavigator instance;

    public boolean enabled = false;

    private int trainingMap = -1;
    private long seenTrainStart = 0;
    private boolean running = false;

    private AutoNavigator() {
    }

    public static AutoNavigator getInstance() {
        if (instance == null) {
            instance = new AutoNavigator();
        }
        return instance;
    }

    public static AutoNavigator getSharedInstance() {
        return getInstance();
    }

    public boolean isRunning() {
        return running;
    }

    protected void onEnter() {
        activate();
    }

    protected void onExit() {
        AutoTrain train = AutoTrain.getInstance();
        if (Player.current() == null) {
            return;
        }
        if (train.startTime != seenTrainStart) {
            seenTrainStart = train.startTime;
            trainingMap = TileMap.mapId;
        }
        if (!enabled || !train.enabled || trainingMap < 0 || AutoMove.getInstance().isRunning()) {
            running = false;
            return;
        }
        if (TileMap.mapId == trainingMap) {
            running = false;
        } else if (!BattleState.isTravelling()) {
            if (running) {
                // the trip ended elsewhere (no route): give up until Auto Train starts again
                running = false;
                trainingMap = -1;
            } else {
                running = true;
                BattleState.requestMap(trainingMap);
            }
        }
    }
}

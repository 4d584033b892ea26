package unnamed;

/**
 * The Boss menu: one row per announced boss (BossAnnouncement.activeBosses); picking one travels
 * to its map with BattleState. While travelling, a row stops the travel. "Quay lại" returns to
 * the main menu.
 */
public class BossHunt extends Feature implements ActionHandler {
    private static BossHunt instance;

    private BossHunt() {
    }

    public static BossHunt getInstance() {
        if (instance == null) {
            instance = new BossHunt();
        }
        return instance;
    }

    public static BossHunt getSharedInstance() {
        return getInstance();
    }

    protected void onEnter() {
    }

    protected void onExit() {
    }

    public void showMenu() {
        MenuBuilder menu = MenuBuilder.getInstance().reset().setTitle("Boss");
        if (BattleState.isTravelling()) {
            menu.addItem("Dừng di chuyển", "", 2, null);
        }
        for (int i = 0; i < BossAnnouncement.activeBosses.size(); i++) {
            BossAnnouncement boss = (BossAnnouncement) BossAnnouncement.activeBosses.get(i);
            menu.addItem(boss.bossName, boss.mapName, 1, boss);
        }
        menu.addItem("Quay lại", "", 99, null);
        menu.setListener(this).show();
    }

    public void onMenuItem(int action, Object data) {
        if (action == 1) {
            BattleState.requestMap(((BossAnnouncement) data).mapId);
        } else if (action == 2) {
            BattleState.stopMoving();
            showMenu();
        } else if (action == 99) {
            HudMenu.getInstance().showMainMenu();
        }
    }
}

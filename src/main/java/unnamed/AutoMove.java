package unnamed;

public class AutoMove extends Feature {
    private static AutoMove instance;
    private TaskScheduler scheduler = new TaskScheduler();

    public boolean autoSell = false;

    public boolean autoStore = false;

    // Current step of the state machine driven by AutoMoveTask
    int state;

    private int saveMap;

    private int saveZone;

    private int posX;

    private int posY;

    private int sellSlot;

    private int retries;

    private boolean trainingPaused;

    public static AutoMove getInstance() {
        if (instance == null) {
            instance = new AutoMove();
        }
        return instance;
    }

    public static AutoMove getSharedInstance() {
        return getInstance();
    }

    private AutoMove() {
    }

    @Override
    protected void onEnter() {
        resetState();
        scheduler.addTask(new AutoMoveTask(this, 750));
        activate();
    }

    @Override
    protected void onExit() {
        scheduler.runTasks();
    }

    @Override
    protected void onResume() {
    }

    @Override
    protected void onPause() {
    }

    void decideState() {
        boolean storeAvail = autoStore && hasItemToStore() && !isBagFull();
        boolean sellAvail = autoSell && allSlotsFilled();

        if (storeAvail || sellAvail) {
            saveMap = TileMap.mapId;
            saveZone = TileMap.zoneId;
            posX = Player.current().x;
            posY = Player.current().y;
            pauseTraining();

            if (storeAvail) {
                state = 1;
            } else {
                state = 3;
            }
        }
    }

    void moveToHomeMap() {
        Player player = Player.current();
        if (player == null) return;
        int targetMap = player.classId + 21;

        if (TileMap.mapId != targetMap) {
            if (!BattleState.isTravelling()) {
                BattleState.requestMap(targetMap);
            }
        } else {
            state = 2;
        }
    }

    void storeItems() {
        int boxX = getBoxX();
        int boxY = 336;
        int dist = distance(Player.current().x, Player.current().y, boxX, boxY);

        if (dist > 15) {
            MoveHelper.moveTo(boxX, boxY);
        } else if (Game.zone == null || !Game.zone.ready) {
            PacketSender.getInstance().sendCommand(3);
        } else {
            if (isBagFull()) {
                if (autoSell) {
                    state = 3;
                } else {
                    state = 5;
                }
                return;
            }

            boolean acted = false;
            for (int i = Player.current().items.length - 1; i >= 0; i--) {
                Item item = Player.current().items[i];
                if (item != null && isKeptItem(item)) {
                    PacketSender.getInstance().sendAction((byte) 1, (byte) i);
                    acted = true;
                    break;
                }
            }

            if (!acted) {
                if (autoSell) {
                    state = 3;
                } else {
                    state = 5;
                }
            }
        }
    }

    void moveToShopMap() {
        Player player = Player.current();
        if (player == null) return;
        int targetMap = player.classId + 24;

        if (TileMap.mapId != targetMap) {
            if (!BattleState.isTravelling()) {
                BattleState.requestMap(targetMap);
            }
        } else {
            state = 4;
        }
    }

    void sellItems() {
        Zone zone = Game.zone;
        int shopX = getShopX();
        int shopY = 336;
        int dist = distance(Player.current().x, Player.current().y, shopX, shopY);

        if (dist > 15) {
            MoveHelper.moveTo(shopX, shopY);
        } else if (zone == null || !zone.ready) {
            PacketSender.getInstance().sendCommand(0x10);
            PacketSender.getInstance().sendMenuSelect((short) 0x10, (byte) 0x00);
        } else if (Game.activeDialog != null) {
            if (sellSlot >= 0) {
                PacketSender.getInstance().sendSlotAction((byte) 1, (byte) 1, (short) sellSlot);
            }
            Game.closeDialog();
        } else {
            int slot = sellSlot >= 0 ? sellSlot : Player.current().items.length - 1;
            for (int i = slot; i >= 0; i--) {
                Item item = Player.current().items[i];
                if (item != null && !isNotForSale(item)) {
                    PacketSender.getInstance().sendSlotAction((byte) 0, (byte) 1, (short) i);
                    // Skip a slot that has been retried five times in a row; the next slot's own
                    // first request then counts 0, and skipping slot 0 ends the selling
                    if (i == sellSlot) {
                        retries++;
                    } else {
                        retries = 0;
                    }
                    sellSlot = retries >= 5 ? i - 1 : i;
                    if (retries >= 5) retries = -1;
                    if (sellSlot >= 0) return;
                }
            }

            if (Game.zone != null) {
                Game.zone.clearSelection();
            }
            sellSlot = -1;
            retries = 0;
            state = 5;
        }
    }

    void returnToStart() {
        if (TileMap.mapId != saveMap) {
            if (!BattleState.isTravelling()) {
                BattleState.requestMap(saveMap);
            }
            return;
        }
        if (TileMap.zoneId != saveZone) {
            PacketSender.getInstance().changeZone(saveZone);
            return;
        }
        int dist = distance(Player.current().x, Player.current().y, posX, posY);
        if (dist > 12) {
            MoveHelper.moveTo(posX, posY);
            return;
        }
        resumeTraining();
        resetState();
    }

    private void resetState() {
        state = 0;
        sellSlot = -1;
        retries = 0;
        saveMap = -1;
        saveZone = 0;
        posX = 0;
        posY = 0;
    }

    private boolean hasItemToStore() {
        if (Player.current().items == null) return false;
        for (int i = 0; i < Player.current().items.length; i++) {
            Item item = Player.current().items[i];
            if (item != null && isKeptItem(item)) {
                return true;
            }
        }
        return false;
    }

    private boolean allSlotsFilled() {
        if (Player.current().items == null) return false;
        int empty = 0;
        for (int i = 0; i < Player.current().items.length; i++) {
            if (Player.current().items[i] == null) {
                empty++;
            }
        }
        return empty == 0;
    }

    private boolean isBagFull() {
        try {
            if (Player.current().items == null) return false;
            if (Game.zone == null) return false;
            return Game.zone.slot >= Player.current().items.length;
        } catch (Exception e) {
            return false;
        }
    }

    private boolean isKeptItem(Item item) {
        if (item == null || item.info == null) return false;
        if (item.info.category > 4) return false;
        if (item.info.rank > 10) return true;

        String name = item.info.name.toLowerCase();
        if (StringUtil.contains(name, "thần") || 
            StringUtil.contains(name, "hủy diệt") ||
            StringUtil.contains(name, "thiên sứ")) {
            return true;
        }

        if (item.options != null) {
            for (int i = 0; i < item.options.length; i++) {
                if (item.options[i] != null) {
                    int statId = item.options[i].template.id;
                    String statText = item.options[i].template.name;
                    if ((statId >= 127 && statId <= 135) ||
                        (statId >= 34 && statId <= 36) ||
                        statId == 107) {
                        return true;
                    }
                    if (statText != null && statText.startsWith("$")) {
                        return true;
                    }
                }
            }
        }

        return false;
    }

    private boolean isNotForSale(Item item) {
        if (item == null || item.info == null) return true;
        if (isKeptItem(item)) return true;
        if (isInIgnoreList(item.info.id)) return true;

        byte cat = item.info.category;
        if (cat == 23 || cat == 24 || cat == 11 || cat == 5 ||
            cat == 14 || cat == 12 || cat == 29 || cat == 32 ||
            cat == 27 || cat == 6) {
            return true;
        }

        return false;
    }

    private boolean isInIgnoreList(int id) {
        try {
            String ignoreStr = "521,1523,1524";
            String[] parts = StringUtil.split(ignoreStr, ',');
            for (int i = 0; i < parts.length; i++) {
                if (Integer.parseInt(parts[i].trim()) == id) {
                    return true;
                }
            }
        } catch (Exception e) {
        }
        return false;
    }

    private void pauseTraining() {
        try {
            trainingPaused = AutoTrain.getSharedInstance().isEnabled();
            if (trainingPaused) {
                AutoTrain.getSharedInstance().pause();
            }
        } catch (Exception e) {
        }
    }

    private void resumeTraining() {
        try {
            if (trainingPaused) {
                AutoTrain.getSharedInstance().resume();
            }
        } catch (Exception e) {
        }
        trainingPaused = false;
    }

    private int getBoxX() {
        if (Player.current().classId == 0) return 85;
        if (Player.current().classId == 2) return 94;
        return 638;
    }

    private int getShopX() {
        if (TileMap.mapId == 24) return 389;
        if (TileMap.mapId == 25) return 508;
        return 511;
    }

    private int distance(int x1, int y1, int x2, int y2) {
        int dx = x1 - x2;
        if (dx < 0) dx = -dx;
        int dy = y1 - y2;
        if (dy < 0) dy = -dy;
        return (int) Math.sqrt(dx * dx + dy * dy);
    }

    public boolean isRunning() {
        return state > 0;
    }
}

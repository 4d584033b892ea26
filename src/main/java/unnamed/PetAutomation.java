/*
 * Reads the pet-helper toggles and thresholds from Prefs when entered. It edits them through a
 * menu plus a chat-box prompt, saving each change at once. The helper tasks share this object's
 * package fields: PetBeanTask reads the HP and MP limits, EscapeTask reads the power limit,
 * KokTask calls kokMove, and SummonTask consumes the pendingSummon flag that onMessage sets.
 * onExit runs gem revive, flag sync and the boss-avoid zone state machine, then the scheduler.
 * When paused, the toggles are cleared in memory but not saved.
 */
package unnamed;

/**
 * Singleton feature for the pet helpers. Each tick it runs gem revive, flag sync and the
 * boss-avoid zone switch itself, then the timed tasks registered in onEnter.
 */
public class PetAutomation extends Feature implements ActionHandler, InputListener {
    /**
     * Created lazily by getInstance; getShared and getSharedInstance return the same object.
     */
    private static PetAutomation instance;
    private final TaskScheduler scheduler = new TaskScheduler();

    public boolean autoPetAttack = false;
    boolean autoKok = false;
    /**
     * Set by onMessage and cleared by SummonTask after one attack attempt, so each trigger message
     * causes at most one attack.
     */
    boolean pendingSummon = false;
    boolean autoHeal = false;
    private boolean autoFlag = false;
    boolean avoidBoss = false;
    private boolean autoReviveGems = false;

    /**
     * Set true when the zone list is requested. State 1 will not move on until it is false again,
     * and nothing in this class sets it back to false.
     */
    public boolean zoneWaiting = false;
    /**
     * Limits syncFlag to one check per 1000 ms.
     */
    private long lastCheckTime = 0;
    long lastHealTime = 0;

    /**
     * 0 asks for the zone list, 1 waits and picks a zone, 2 sends the change, and 3 confirms it or
     * resends every 1500 ms.
     */
    private int zoneState = 0;
    private long stateDeadline = 0;
    private int targetZone = -1;
    boolean zoneSwitching = false;

    /**
     * Percent from 0 to 100, kept in range by clampPercent; 0 means off. PetBeanTask only acts
     * when both this and mpThreshold are above 0.
     */
    int hpThreshold = 0;
    int mpThreshold = 0;
    /**
     * Pet power at which EscapeTask exits the game; 0 means off, and it is never negative.
     */
    long smThreshold = 0;

    /**
     * It is compared with the incoming message after that message is lowercased, so this text must
     * stay all lowercase or it can never match.
     */
    private String triggerMessage = "sao sư phụ không đánh đi?";

    public static PetAutomation getInstance() {
        if (instance == null) {
            instance = new PetAutomation();
        }
        return instance;
    }

    public static PetAutomation getShared() {
        return getInstance();
    }

    public static PetAutomation getSharedInstance() {
        return getInstance();
    }

    private PetAutomation() {}

    @Override
    protected void onEnter() {
        // Settings are loaded before the tasks are registered, so the first task runs already see
        // the stored thresholds.
        loadSettings();
        // The number after each task is its interval in ms; KokTask's 20 ms is short so kokMove
        // can catch the tick values it tests for.
        scheduler.addTask(new PetBeanTask(this, 1000));
        scheduler.addTask(new EscapeTask(this, 500));
        scheduler.addTask(new KokTask(this, 20));
        scheduler.addTask(new SummonTask(this, 100));
        scheduler.addTask(new AutoHuntTask(this, 1000));
        scheduler.addTask(new HealSkillTask(this, 150));
        activate();
    }

    @Override
    protected void onExit() {
        // Revive and flag sync run before the zone machine and before the scheduled tasks.
        autoRevive();
        syncFlag();
        updateZoneSwitch();
        scheduler.runTasks();
    }

    @Override
    protected void onResume() {}

    @Override
    protected void onPause() {
        resetSettings();
    }

    private void syncFlag() {
        if (!autoFlag) return;
        long now = TimeUtil.currentTime();
        // Example: with a check at 5000, any call before 6000 returns here.
        if (now - lastCheckTime < 1000) return;
        lastCheckTime = now;

        if (Player.getMyChar() == null) return;
        boolean othersFlagged = hasFlaggedCharacter();

        // Raises flag 8 only when no one else is flagged and ours is 0, and drops it back to 0
        // when someone else is flagged. Other flag values are left alone.
        if (!othersFlagged && Player.getMyChar().flagType == 0) {
            PacketSender.getInstance().changeFlag((byte) 1, (byte) 8);
        } else if (othersFlagged && Player.getMyChar().flagType == 8) {
            PacketSender.getInstance().changeFlag((byte) 1, (byte) 0);
        }
    }

    private boolean hasFlaggedCharacter() {
        if (GameState.characters == null) return false;
        for (int i = 0; i < GameState.characters.size(); i++) {
            Player player = (Player) GameState.characters.elementAt(i);
            // Only positive ids count; onMessage treats negative ids as pets, so pets never count
            // as flagged characters here.
            if (player.flagType != 0 && player.charId > 0) {
                return true;
            }
        }
        return false;
    }

    public void onMessage(String message, Player player) {
        if (message == null || player == null) return;
        // The message is lowercased but the trigger is not, so case differences in the chat line
        // do not matter.
        if (!message.toLowerCase().equals(triggerMessage)) return;
        if (!autoPetAttack) return;
        // A pet's id is the negated id of its owner
        if (player.charId != Player.getMyChar().charId * -1) return;

        pendingSummon = true;
    }

    final void attackNearestTarget() {
        try {
            if (Player.getMyChar() == null || Player.getMyChar().hp <= 0) return;

            // The first non-null skill with type 1 is used; with none, nothing is sent.
            SkillInstance skill = findAttackSkill();
            if (skill == null) return;

            // The skill-use packet goes out even when no valid monster is found, and in that case
            // no target list follows.
            PacketSender.getInstance().sendSkillUse(skill.item.id);
            Monster target = findNearestTarget();

            if (target != null) {
                Player.getMyChar().setFocus(target);
                Player.getMyChar().selectedSkill = skill;

                ItemList list = new ItemList("");
                list.addElement(target);
                // The target sits in the first list; sendPetInfo uses the second list with -1
                // instead.
                PacketSender.getInstance().sendTargetList(list, new ItemList(""), 1);
            }
        } catch (Exception ignored) {
        }
    }

    private SkillInstance findAttackSkill() {
        for (int i = 0; i < GameState.skills.length; i++) {
            SkillInstance skill = GameState.skills[i];
            if (skill != null && skill.item.type == 1) {
                return skill;
            }
        }
        return null;
    }

    private Monster findNearestTarget() {
        Monster nearest = null;
        int best = Integer.MAX_VALUE;

        if (Player.getMyChar() == null) return null;

        for (int i = 0; i < GameState.monsters.size(); i++) {
            Monster monster = (Monster) GameState.monsters.elementAt(i);
            if (!isValidTarget(monster)) continue;

            int dx = Player.getMyChar().x - monster.x;
            int dy = Player.getMyChar().y - monster.y;
            if (dx < 0) dx = -dx;
            if (dy < 0) dy = -dy;

            // Manhattan distance: me at (100,50) and a monster at (130,20) gives 30 + 30 = 60. A
            // strict < keeps the earlier monster on ties.
            int dist = dx + dy;
            if (dist < best) {
                best = dist;
                nearest = monster;
            }
        }

        return nearest;
    }

    private boolean isValidTarget(Monster monster) {
        // A monster is valid only if it is alive, not frozen and has status above 1.
        return monster != null && monster.hp > 0 && !monster.frozen && monster.status > 1;
    }

    // Moves the character one step up and back down every 60 ticks
    final void kokMove() {
        if (!autoKok || Player.getMyChar() == null || ScreenState.isBlocked()) return;

        // The step up at tick 0 and the step down at tick 30 cancel out, so the character drifts
        // by at most one pixel. Each step is sent to the server.
        if (GameCanvas.tick % 60 == 0) {
            Player.getMyChar().y--;
            PacketSender.getInstance().sendPosition();
        }
        if (GameCanvas.tick % 60 == 30) {
            Player.getMyChar().y++;
            PacketSender.getInstance().sendPosition();
        }
    }

    public void sendPetInfo(Player player) {
        try {
            ItemList list = new ItemList("");
            list.addElement(player);
            PacketSender.getInstance().sendTargetList(new ItemList(""), list, -1);
        } catch (Exception ignored) {
        }
    }

    private void updateZoneSwitch() {
        if (!zoneSwitching) return;

        try {
            switch (zoneState) {
                case 0:
                    zoneWaiting = true;
                    PacketSender.getInstance().requestZoneList();
                    // Waits at least 1000 ms after the request before the list is read.
                    stateDeadline = TimeUtil.currentTime() + 1000;
                    zoneState = 1;
                    break;
                case 1:
                    // All three conditions must hold; until then the state stays at 1 and is
                    // tested again on the next call.
                    if (TimeUtil.currentTime() >= stateDeadline && !zoneWaiting && GameState.getInstance().zones != null) {
                        targetZone = nextZoneId();
                        if (targetZone != -1) {
                            showNotice("Đang chuyển sang khu " + targetZone + "...");
                            zoneState = 2;
                        } else {
                            showNotice("Không tìm thấy khu phù hợp!");
                            resetZoneSwitch();
                        }
                    }
                    break;
                case 2:
                    // Sent once here; state 3 resends it if the zone has not changed by the
                    // deadline.
                    PacketSender.getInstance().changeZone(targetZone);
                    stateDeadline = TimeUtil.currentTime() + 1500;
                    zoneState = 3;
                    break;
                case 3:
                    if (TimeUtil.currentTime() >= stateDeadline) {
                        // With no time limit, state 3 keeps resending every 1500 ms until TileMap
                        // reports the target zone.
                        if (TileMap.zoneId == targetZone) {
                            showNotice("Đã chuyển sang khu " + targetZone + " thành công!");
                            resetZoneSwitch();
                        } else {
                            PacketSender.getInstance().changeZone(targetZone);
                            stateDeadline = TimeUtil.currentTime() + 1500;
                        }
                    }
                    break;
            }
        } catch (Exception ignored) {
            // Any exception ends the switch, so the state machine cannot stay stuck halfway.
            showNotice("Lỗi khi đổi khu!");
            resetZoneSwitch();
        }
    }

    final void startZoneSwitch() {
        // No switch starts unless a boss candidate is visible. Calling this mid-switch restarts it
        // from state 0.
        if (!hasBossNearby()) return;
        zoneSwitching = true;
        zoneState = 0;
        targetZone = -1;
        showNotice("Phát hiện boss! Chuẩn bị đổi khu...");
    }

    private void resetZoneSwitch() {
        zoneSwitching = false;
        zoneState = 0;
        targetZone = -1;
    }

    private int nextZoneId() {
        try {
            if (GameState.getInstance().zones == null || GameState.getInstance().zones.length == 0) return -1;
            int currentZone = TileMap.zoneId;
            int[] zones = GameState.getInstance().zones;
            int index = -1;
            for (int j = 0; j < zones.length; j++) {
                if (zones[j] == currentZone) {
                    index = j;
                    break;
                }
            }
            // If the current zone is not in the list, the first zone is chosen.
            if (index == -1) return zones[0];
            int nextIndex = index + 1;
            // Wraps around: with zones [3,5,7] and current zone 7, index 2 goes to 3, which wraps
            // to 0 and returns 3. A list holding only the current zone returns that same zone.
            if (nextIndex >= zones.length) {
                nextIndex = 0;
            }
            return zones[nextIndex];
        } catch (Exception e) {
            e.printStackTrace();
            return -1;
        }
    }

    final boolean hasBossNearby() {
        for (int i = 0; i < GameState.characters.size(); i++) {
            if (isBossCandidate((Player) GameState.characters.elementAt(i))) return true;
        }
        return false;
    }

    private boolean isBossCandidate(Player player) {
        if (player == null || player.name == null || player.name.equals("")) return false;
        // Hidden or disguised characters, the excluded name and names starting with # or $ are
        // never treated as bosses.
        if (player.isHidden || player.disguised) return false;
        if (player.name.equals("Trọng tài")) return false;
        if (player.name.startsWith("#") || player.name.startsWith("$")) return false;
        if (player.hp <= 0) return false;
        // Characters within 10 px of the right or bottom map edge are ignored.
        if (player.x >= TileMap.pixelWidth() - 10) return false;
        if (player.y >= TileMap.pixelHeight() - 10) return false;
        // After the filters, only a name starting with an uppercase letter marks a boss.
        return Character.isUpperCase(player.name.charAt(0));
    }

    private void autoRevive() {
        if (!autoReviveGems) return;
        if (Player.getMyChar() == null) return;
        // Regular and locked gems together must be above 0.
        if (Player.getMyChar().gems + Player.getMyChar().lockedGems <= 0) return;
        // Needs both the dead flag and hp at or below 0; either one alone does not trigger a
        // revive.
        if (!Player.getMyChar().dead || Player.getMyChar().hp > 0) return;
        // Only fires on every 20th tick, so one death is not answered with a revive request on
        // every call.
        if (GameCanvas.tick % 20 != 0) return;

        PacketSender.getInstance().reviveWithGems();
        // The local character is restored at once without waiting for a server reply: full HP and
        // MP, no movement, timer cleared.
        Player.getMyChar().dead = false;
        Player.getMyChar().status = 1;
        Player.getMyChar().hp = Player.getMyChar().maxHp;
        Player.getMyChar().mp = Player.getMyChar().maxMp;
        Player.getMyChar().velocityX = 0;
        Player.getMyChar().velocityY = 0;
        Player.getMyChar().actionTimer = 0;
        EffectPlayer.play(109, Player.getMyChar(), 2);
        GameState.getInstance().pendingDialog = null;
        GameState.needRefresh = true;
    }

    public void showMenu() {
        // Each label shows the value when it is above 0, and the off text otherwise.
        String hpLabel = hpThreshold > 0 ? "[" + hpThreshold + "%]" : "Tắt";
        String mpLabel = mpThreshold > 0 ? "[" + mpThreshold + "%]" : "Tắt";
        String smLabel = smThreshold > 0 ? "[" + smThreshold + "]" : "Tắt";

        // Item ids 1–9 and 99 must match the cases in onMenuItem.
        MenuBuilder.getInstance().reset().setTitle("Auto Pet")
                .addItem("Pet attack", autoPetAttack ? "Bật" : "Tắt", 1, null)
                .addItem("Auto Kok", autoKok ? "Bật" : "Tắt", 2, null)
                .addItem("Trị thương", autoHeal ? "Bật" : "Tắt", 3, null)
                .addItem("Auto cờ đen", autoFlag ? "Bật" : "Tắt", 4, null)
                .addItem("Né boss", avoidBoss ? "Bật" : "Tắt", 5, null)
                .addItem("Dùng đậu đệ còn HP", hpLabel, 6, null)
                .addItem("Dùng đậu đệ còn MP", mpLabel, 7, null)
                .addItem("Thoát khi SM đệ", smLabel, 8, null)
                .addItem("Tự động hồi sinh ngọc", autoReviveGems ? "Bật" : "Tắt", 9, null)
                .addItem("Quay lại", "", 99, null)
                .setListener(this)
                .show();
    }

    void showNotice(String message) {
        GameState.notifier.show(message, 0);
    }

    @Override
    public void onMenuItem(int id, Object data) {
        // Toggles flip, save and redraw the menu at once. Items 6–8 only open the prompt, and the
        // value is saved later in the matching apply method.
        switch (id) {
            case 1:
                autoPetAttack = !autoPetAttack;
                showNotice("Pet tự đánh: " + (autoPetAttack ? "Bật" : "Tắt"));
                saveSettings();
                showMenu();
                break;
            case 2:
                autoKok = !autoKok;
                showNotice("Auto Kok: " + (autoKok ? "Bật" : "Tắt"));
                saveSettings();
                showMenu();
                break;
            case 3:
                autoHeal = !autoHeal;
                showNotice("Trị thương: " + (autoHeal ? "Bật" : "Tắt"));
                saveSettings();
                showMenu();
                break;
            case 4:
                autoFlag = !autoFlag;
                showNotice("Auto cờ đen: " + (autoFlag ? "Bật" : "Tắt"));
                saveSettings();
                showMenu();
                break;
            case 5:
                avoidBoss = !avoidBoss;
                showNotice("Né boss: " + (avoidBoss ? "Bật" : "Tắt"));
                saveSettings();
                showMenu();
                break;
            case 6:
                promptInput("Nhập % HP pet (0-100)", "HP Pet");
                break;
            case 7:
                promptInput("Nhập % MP pet (0-100)", "MP Pet");
                break;
            case 8:
                promptInput("Nhập sức mạnh tự thoát", "SM Pet");
                break;
            case 9:
                autoReviveGems = !autoReviveGems;
                showNotice("Tự động hồi sinh ngọc: " + (autoReviveGems ? "Bật" : "Tắt"));
                saveSettings();
                showMenu();
                break;
            case 99:
                HudMenu.getInstance().showProMenu();
                break;
        }
    }

    /**
     * onInputResult uses the title to tell which value is being entered, so these strings must match the
     * ones compared there.
     */
    private void promptInput(String title, String label) {
        Game.gameCanvas.showInput();
        ChatBox.getInstance().prompt = title;
        ChatBox.getInstance().input.label = label;
        ChatBox.getInstance().open("");
        ChatBox.getInstance().listener = this;
    }

    @Override
    public void onInputResult(String text, String unused) {
        // The text is read from the chat box input rather than from the parameters.
        String input = ChatBox.getInstance().input.getText();
        if (input == null || StringUtil.isEmpty(input)) {
            closeDialog();
            return;
        }

        // A title that matches none of the three leaves the dialog open and changes nothing.
        String title = ChatBox.getInstance().prompt;
        if (title.equals("Nhập % HP pet (0-100)")) {
            applyHpThreshold(input);
        } else if (title.equals("Nhập % MP pet (0-100)")) {
            applyMpThreshold(input);
        } else if (title.equals("Nhập sức mạnh tự thoát")) {
            applySmThreshold(input);
        }
    }

    private void applyHpThreshold(String text) {
        try {
            // Example: "150" becomes 100 and "-5" becomes 0. Text that is not a number, or too
            // large for an int, leaves the old value and shows the invalid notice.
            hpThreshold = clampPercent(Integer.parseInt(text));
            showNotice("HP đệ dùng đậu: " + hpThreshold + "%");
            saveSettings();
        } catch (Exception ignored) {
            showNotice("Giá trị không hợp lệ!");
        }
        // Runs on both success and failure, so the prompt always closes.
        closeDialog();
    }

    private void applyMpThreshold(String text) {
        try {
            mpThreshold = clampPercent(Integer.parseInt(text));
            showNotice("MP đệ dùng đậu: " + mpThreshold + "%");
            saveSettings();
        } catch (Exception ignored) {
            showNotice("Giá trị không hợp lệ!");
        }
        closeDialog();
    }

    private void applySmThreshold(String text) {
        try {
            long value = Long.parseLong(text);
            // Negative input becomes 0, which turns the escape off instead of storing a negative
            // limit.
            if (value < 0) value = 0;
            smThreshold = value;
            showNotice("SM tự thoát: " + smThreshold);
            saveSettings();
        } catch (Exception ignored) {
            showNotice("Giá trị không hợp lệ!");
        }
        closeDialog();
    }

    private int clampPercent(int value) {
        if (value < 0) return 0;
        if (value > 100) return 100;
        return value;
    }

    @Override
    public void closeDialog() {
        ChatBox chatBox = ChatBox.getInstance();
        chatBox.prompt = "Chat";
        chatBox.input.label = "chat";
        chatBox.input.setInputType(0);
        chatBox.input.setText("");
        chatBox.isShown = false;
        // Hands the chat box back to GameState so later input no longer reaches onInputResult.
        chatBox.listener = GameState.getInstance();
        chatBox.pending = null;
        // Reopens the menu so the new value shows at once.
        showMenu();
        Game.gameCanvas.hideInput();
    }

    /**
     * Thresholds and pendingSummon are left as they are, and nothing is saved. The next onEnter
     * reloads the stored values.
     */
    private void resetSettings() {
        autoPetAttack = false;
        autoKok = false;
        autoHeal = false;
        autoFlag = false;
        avoidBoss = false;
        autoReviveGems = false;
        resetZoneSwitch();
    }

    private void loadSettings() {
        autoPetAttack = Prefs.getBoolean("pet.autoAttack", false);
        autoKok = Prefs.getBoolean("pet.kok", false);
        autoHeal = Prefs.getBoolean("pet.heal", false);
        autoFlag = Prefs.getBoolean("pet.flag", false);
        avoidBoss = Prefs.getBoolean("pet.neBoss", false);
        autoReviveGems = Prefs.getBoolean("pet.reviveGems", false);

        hpThreshold = Prefs.getInt("pet.hp", 0);
        mpThreshold = Prefs.getInt("pet.mp", 0);
        smThreshold = Prefs.getLong("pet.sm", 0);

        // Stored values are clamped again, so out-of-range entries in Prefs cannot get into the
        // tasks.
        hpThreshold = clampPercent(hpThreshold);
        mpThreshold = clampPercent(mpThreshold);
        if (smThreshold < 0) smThreshold = 0;
    }

    private void saveSettings() {
        // These keys must stay the same as the ones read in loadSettings, or saved values will not
        // come back.
        Prefs.putBoolean("pet.autoAttack", autoPetAttack);
        Prefs.putBoolean("pet.kok", autoKok);
        Prefs.putBoolean("pet.heal", autoHeal);
        Prefs.putBoolean("pet.flag", autoFlag);
        Prefs.putBoolean("pet.neBoss", avoidBoss);
        Prefs.putBoolean("pet.reviveGems", autoReviveGems);

        Prefs.putInt("pet.hp", hpThreshold);
        Prefs.putInt("pet.mp", mpThreshold);
        Prefs.putLong("pet.sm", smThreshold);
    }
}

package unnamed;

public class AutoSkill extends Feature implements ActionHandler, InputListener {
    private static AutoSkill instance;
    private final TaskScheduler scheduler;

    public boolean usePotara;

    public boolean autoAttack;

    public boolean[] useSkill = new boolean[10];

    private long[] timeSkill = new long[10];

    private long[] lastUse = new long[10];

    private boolean autoChangeFocus;

    private int delayIndex;

    private boolean bongtai;

    private boolean[] frozen;

    private long lastFocus;

    private long lastPotara;

    private long lastAttack;

    private long[] lastSkill;

    private AutoSkill() {
        autoChangeFocus = false;
        bongtai = false;
        frozen = new boolean[10];
        lastFocus = 0;
        lastPotara = 0;
        lastAttack = 0;
        lastSkill = new long[10];
        scheduler = new TaskScheduler();
    }

    public static AutoSkill getInstance() {
        if (instance == null) {
            instance = new AutoSkill();
        }
        return instance;
    }

    public static AutoSkill getSharedInstance() {
        return getInstance();
    }

    @Override
    protected void onEnter() {
        loadSettings();
        scheduler.addTask(new AutoSkillFocusTask(this, 100));
        scheduler.addTask(new AutoSkillPotaraTask(this, 1000));
        scheduler.addTask(new AutoSkillAttackTask(this, 0));
        activate();
    }

    @Override
    protected void onExit() {
        scheduler.runTasks();
        if (!Player.current().busy) {
            for (int i = 0; i < GameState.skills.length; i++) {
                if (useSkill[i]) {
                    tryUseSkill(i);
                }
            }
        }
    }

    @Override
    protected void onResume() {
    }

    @Override
    protected void onPause() {
    }

    private void loadSettings() {
        usePotara = Prefs.getBoolean("skill.usePotara", false);
        autoChangeFocus = Prefs.getBoolean("skill.autoChangeFocus", false);
        bongtai = Prefs.getBoolean("skill.bongtai", false);
        for (int i = 0; i < 10; i++) {
            useSkill[i] = Prefs.getBoolean("skill.useSkill" + i, false);
            timeSkill[i] = Prefs.getInt("skill.timeSkill" + i, 500);
            frozen[i] = Prefs.getBoolean("skill.frozen" + i, false);
        }
    }

    private void saveSettings() {
        Prefs.putBoolean("skill.usePotara", usePotara);
        Prefs.putBoolean("skill.autoChangeFocus", autoChangeFocus);
        Prefs.putBoolean("skill.bongtai", bongtai);
        for (int i = 0; i < 10; i++) {
            Prefs.putBoolean("skill.useSkill" + i, useSkill[i]);
            Prefs.putInt("skill.timeSkill" + i, (int) timeSkill[i]);
            Prefs.putBoolean("skill.frozen" + i, frozen[i]);
        }
    }

    // Keeps the cooldown and cost of frozen skills at zero
    void unfreezeSkills() {
        for (int i = 0; i < GameState.skills.length; i++) {
            if (frozen[i] && GameState.skills[i] != null) {
                GameState.skills[i].delay = 0;
                GameState.skills[i].cost = 0;
            }
        }
    }

    private void showMessage(String message) {
        GameState.notifier.show(message, 0);
    }

    void autoUsePotara() {
        if (!usePotara) {
            return;
        }
        if (Player.current().potaraOn) {
            return;
        }
        for (int i = 0; i < Player.current().items.length; i++) {
            Item item = Player.current().items[i];
            if (item != null && (item.info.id == 454 || item.info.id == 921 || item.info.id == 1884)) {
                PacketSender.getInstance().sendItemUse((byte) 0, (byte) 1, (byte) item.slot, (short) -1);
                return;
            }
        }
    }

    void changeFocus() {
        if (!autoChangeFocus) {
            return;
        }
        long now = Clock.now();
        if (now - lastFocus < 5000) {
            return;
        }
        lastFocus = now;
        Player.current().resetTargets();
    }

    public int findHighestEarring() {
        short highest = -1;
        Item[] items = Player.current().items;
        for (int i = 0; i < items.length; i++) {
            Item item = items[i];
            if (item != null) {
                short id = item.info.id;
                if (id == 1884) {
                    return 1884;
                }
                if ((id == 454 || id == 921) && id > highest) {
                    highest = id;
                }
            }
        }
        return highest;
    }

    void runBongtai() {
        if (!bongtai) {
            return;
        }
        if (Player.current().busy) {
            bongtai = false;
            return;
        }
        if (findHighestEarring() == -1) {
            bongtai = false;
            return;
        }
        long now = Clock.now();
        long interval = Player.current().potaraOn ? 11000 : 2600;
        if (now - lastPotara < interval) {
            return;
        }
        lastPotara = now;
        int highestId = findHighestEarring();
        Item item = getItemById(highestId);
        PacketSender.getInstance().sendItemUse((byte) 0, (byte) 1, (byte) item.slot, (short) -1);
        Player.current().potaraOn = !Player.current().potaraOn;
    }

    public Item getItemById(int id) {
        for (int i = 0; i < Player.current().items.length; i++) {
            if (Player.current().items[i] != null && Player.current().items[i].info.id == id) {
                return Player.current().items[i];
            }
        }
        return null;
    }

    @Override
    public void onInputResult(String title, String input) {
        String value = ChatBox.instance().input.getText();
        if (value == null || StringUtil.isEmpty(value) || title == null || StringUtil.isEmpty(title)) {
            ChatBox.instance().isShown = false;
            return;
        }
        if (ChatBox.instance().prompt.equals("Nhập delay (100-10000ms)")) {
            setDelay(value);
        }
    }

    private void setDelay(String value) {
        try {
            long delay = Long.parseLong(value);
            if (delay < 100) {
                delay = 100;
            }
            if (delay > 10000) {
                delay = 10000;
            }
            timeSkill[delayIndex] = delay;
            useSkill[delayIndex] = true;
            showMessage("Auto " + getSkillName(delayIndex) + ": " + delay + "ms");
            saveSettings();
        } catch (Exception e) {
            showMessage("Giá trị không hợp lệ");
        }
        closeDialog();
    }

    private void openChatInput(String mode, String title) {
        Game.zone.clearSelection();
        ChatBox.instance().prompt = mode;
        ChatBox.instance().input.label = title;
        ChatBox.instance().open("");
        ChatBox.instance().listener = this;
    }

    @Override
    public void onMenuItem(int actionId, Object data) {
        switch (actionId) {
            case 1:
                autoAttack = !autoAttack;
                showMessage("Tự đánh: " + (autoAttack ? "Bật" : "Tắt"));
                showMenu();
                break;
            case 2:
                showSkillMenu();
                break;
            case 3:
                int skillIndex = ((Integer) data).intValue();
                showSkillOptions(skillIndex);
                break;
            case 4:
                int index = ((Integer) data).intValue();
                useSkill[index] = !useSkill[index];
                if (useSkill[index] && timeSkill[index] <= 0) {
                    timeSkill[index] = 500;
                }
                showMessage("Auto " + getSkillName(index) + ": " + (useSkill[index] ? "Bật" : "Tắt"));
                saveSettings();
                showSkillOptions(index);
                break;
            case 5:
                openChatInput("Nhập delay (100-10000ms)", "Delay");
                delayIndex = ((Integer) data).intValue();
                break;
            case 6:
                int idx = ((Integer) data).intValue();
                frozen[idx] = !frozen[idx];
                if (frozen[idx] && GameState.skills[idx] != null) {
                    GameState.skills[idx].delay = 0;
                    GameState.skills[idx].cost = 0;
                    showMessage("Đóng băng " + getSkillName(idx) + ": Bật");
                } else {
                    showMessage("Đóng băng " + getSkillName(idx) + ": Tắt");
                }
                saveSettings();
                showSkillOptions(idx);
                break;
            case 7:
                autoChangeFocus = !autoChangeFocus;
                showMessage("Tự đổi mục tiêu: " + (autoChangeFocus ? "Bật" : "Tắt"));
                saveSettings();
                showMenu();
                break;
            case 8:
                bongtai = !bongtai;
                showMessage("Dùng bông tai: " + (bongtai ? "Bật" : "Tắt"));
                saveSettings();
                showMenu();
                break;
            case 9:
                if (bongtai) {
                    showMessage("Hãy tắt dùng bông tai");
                } else {
                    usePotara = !usePotara;
                    showMessage("Tự hợp thể: " + (usePotara ? "Bật" : "Tắt"));
                    saveSettings();
                }
                showMenu();
                break;
            case 99:
                showSkillMenu();
                break;
            case 200:
                HudMenu.obtain().showMainMenu();
                break;
            case 999:
                showMenu();
                break;
        }
    }

    public void showMenu() {
        MenuBuilder.create().reset().setTitle("Auto Skill").addItem("Tự đánh", autoAttack ? "Bật" : "Tắt", 1, null).addItem(GameState.skills.length + " kỹ năng", "", 2, null).addItem("Tự đổi mục tiêu", autoChangeFocus ? "Bật" : "Tắt", 7, null).addItem("Dùng Potara", bongtai ? "Bật" : "Tắt", 8, null).addItem("Tự hợp thể", usePotara ? "Bật" : "Tắt", 9, null).addItem("Quay lại", "", 200, null).setListener(this).show();
    }

    private void showSkillMenu() {
        MenuBuilder menu = MenuBuilder.create().reset().setTitle("Chọn kỹ năng");
        for (int i = 0; i < GameState.skills.length; i++) {
            String name = getSkillName(i);
            menu.addItem(name + " [" + (i + 1) + "]", "", 3, new Integer(i));
        }
        menu.addItem("Quay lại", "", 999, null).setListener(this).show();
    }

    private void showSkillOptions(int index) {
        String useText = useSkill[index] ? "Bật [" + timeSkill[index] + "ms]" : "Tắt";
        String frozenText = frozen[index] ? "Bật" : "Tắt";
        MenuBuilder.create().reset().setTitle(getSkillName(index)).addItem("Sử dụng", useText, 4, new Integer(index)).addItem("Nhập delay", "", 5, new Integer(index)).addItem("Đóng băng skill", frozenText, 6, new Integer(index)).addItem("Quay lại", "", 99, null).setListener(this).show();
    }

    private String getSkillName(int index) {
        if (index < 0 || index >= GameState.skills.length) {
            return "Trống";
        }
        return GameState.skills[index] != null ? GameState.skills[index].item.name : "Trống";
    }

    @Override
    public void closeDialog() {
        ChatBox chatBox = ChatBox.instance();
        chatBox.prompt = "Chat";
        chatBox.input.label = "chat";
        chatBox.input.setText("");
        chatBox.isShown = false;
        chatBox.listener = GameState.getInstance();
        chatBox.pending = null;
        showSkillOptions(delayIndex);
        Game.zone.refresh();
    }

    public void autoSkill() {
        Player player = Player.current();
        if (player == null) {
            return;
        }
        if (player.busy || player.enterTime <= 0 || player.mode == 14 || player.mode == 5) {
            return;
        }
        SkillInstance selected = player.selectedSkill;
        if (selected == null || selected.item == null) {
            return;
        }
        if (selected.item.kind == 3 || selected.item.id == 10 || selected.item.id == 11) {
            return;
        }
        if (selected.disabled && !Game.zone.ready) {
            return;
        }
        int index = findSkillIndex();
        long cooldown = getSkillDelay(selected);
        long now = Clock.now();
        if (now - lastSkill[index] < cooldown) {
            return;
        }
        if (GameState.isInRange(player.focusedMonster)) {
            lastSkill[index] = now;
            sendMonsterSkill();
            selected.lastUsedAt = now;
        } else if (player.focusedCharacter != null && isValidTarget(player.focusedCharacter)) {
            if (Math.abs(player.focusedCharacter.x - player.x) < player.selectedSkill.range * 1.7) {
                lastSkill[index] = now;
                sendCharacterSkill();
                selected.lastUsedAt = now;
            }
        }
    }

    private void tryUseSkill(int index) {
        if (TileMap.mapId == 21 || TileMap.mapId == 22 || TileMap.mapId == 23) {
            return;
        }
        if (index >= GameState.skills.length) {
            index = GameState.skills.length - 1;
        }
        if (index < 0) {
            index = 0;
        }
        if (GameState.skills[index] == null) {
            return;
        }
        if (GameState.skills[index].disabled) {
            return;
        }
        if (GameState.skills[index].delay == 0 && timeSkill[index] <= 0) {
            timeSkill[index] = 500;
        } else if (hasEnoughMana(GameState.skills[index]) && !GameState.getInstance().isCasting()) {
            long now = Clock.now();
            if (now - lastAttack < 150) {
                return;
            }
            // A delay of -1 fires on every 20th frame
            if (timeSkill[index] == -1 && GameCanvas.tick % 20 == 0) {
                GameState.getInstance().useSkill(GameState.skills[index], true);
                lastUse[index] = 0;
            } else if (now - lastUse[index] >= timeSkill[index]) {
                lastUse[index] = now;
                lastAttack = now;
                GameState.getInstance().useSkill(GameState.skills[index], true);
            }
        }
    }

    public boolean isValidTarget(Player target) {
        if (TileMap.mapId == 113) {
            if (target == null || Player.current().selectedSkill == null) {
                return false;
            }
            return target.side == 5 || target.side == 3;
        }
        if (target == null || Player.current().selectedSkill == null) {
            return false;
        }
        if (target.mode != 14 && target.mode != 5 && Player.current().selectedSkill.item.kind != 2) {
            if (Player.current().team == 8 && target.team != 0) {
                return true;
            }
            if (Player.current().team != 0 && target.team == 8) {
                return true;
            }
            if (Player.current().team != target.team && Player.current().team != 0 && target.team != 0) {
                return true;
            }
            if (target.side == 3 && Player.current().side == 3) {
                return true;
            }
            if (Player.current().side == 5 || target.side == 5) {
                return true;
            }
            if (Player.current().side == 1 && target.side == 1) {
                return true;
            }
            if (Player.current().side == 4 && target.side == 4) {
                return true;
            }
        }
        if (Player.current().selectedSkill.item.kind == 2) {
            return target.side != 5;
        }
        return false;
    }

    private boolean hasEnoughMana(SkillInstance entry) {
        if (entry.item.type == 2) {
            return true;
        }
        if (entry.item.type == 1) {
            return Player.current().mp >= entry.cost * Player.current().maxMp / 100;
        }
        return Player.current().mp >= entry.cost;
    }

    private long getSkillDelay(SkillInstance entry) {
        byte skillId = entry.item.id;
        if (skillId == 20 || skillId == 22 || skillId == 7 || skillId == 18 || skillId == 23) {
            return entry.delay + 500;
        }
        return entry.delay + 100;
    }

    private int findSkillIndex() {
        for (int i = 0; i < GameState.skills.length; i++) {
            if (GameState.skills[i] == Player.current().selectedSkill) {
                return i;
            }
        }
        return 0;
    }

    private void sendCharacterSkill() {
        try {
            ItemList targets = new ItemList("");
            targets.addElement(Player.current().focusedCharacter);
            PacketSender.getInstance().sendTargetList(new ItemList(""), targets, 2);
        } catch (Exception e) {
        }
    }

    private void sendMonsterSkill() {
        try {
            ItemList targets = new ItemList("");
            targets.addElement(Player.current().focusedMonster);
            PacketSender.getInstance().sendTargetList(targets, new ItemList(""), 1);
        } catch (Exception e) {
        }
    }
}

/*
 * Automates pean handling for the current player: requesting, donating to listed players,
 * harvesting in maps 21-23, and using one when HP or MP falls below user thresholds. onEnter loads
 * settings from Prefs and registers four TimedTasks on a private scheduler. Each task checks one
 * flag or player state and calls back into requestPean, donatePean, harvestPean or
 * checkRestThreshold. Thresholds are entered through the shared ChatBox and routed back through
 * onInputResult by prompt text; target names come through an LCDUI form. Every change is written
 * to Prefs at once.
 */
package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

import main.GameMidlet;

public class PeanManager extends Feature implements ActionHandler, InputListener, CommandListener {
    private static PeanManager instance;
    private TaskScheduler scheduler = new TaskScheduler();
    public Form settingsForm;
    public Command saveCommand;
    public Command cancelCommand;
    public TextField nameField;

    /**
     * Package-visible so the timed tasks can read them; each is toggled from the menu and
     * persisted.
     */
    boolean requestEnabled = false;
    boolean donateEnabled = false;
    boolean harvestEnabled = false;

    /**
     * Raw ';'-separated text as typed. targetArray holds its trimmed parts, and an empty array
     * means any name is accepted.
     */
    private String targetNames = "";
    private String[] targetArray = new String[0];
    /**
     * Zero turns a threshold off; the percent setters keep their values within 0-99.
     */
    private int minHP = 0;
    private int minMP = 0;
    private int minHPPercent = 0;
    private int minMPPercent = 0;

    private PeanManager() {
    }

    public static PeanManager getInstance() {
        if (instance == null) {
            instance = new PeanManager();
        }
        return instance;
    }

    public static PeanManager getShared() {
        return getInstance();
    }

    /**
     * The intervals passed are 301000, 1000, 5000 and 1000 ms, for request, donate, harvest and
     * threshold check. activate is called after all tasks are added.
     */
    @Override
    protected void onEnter() {
        loadSettings();

        scheduler.addTask(new PeanRequestTask(this, 301000L));
        scheduler.addTask(new PeanDonateTask(this, 1000L));
        scheduler.addTask(new PeanHarvestTask(this, 5000L));
        scheduler.addTask(new PeanCheckTask(this, 1000L));

        activate();
    }

    @Override
    protected void onExit() {
        scheduler.runTasks();
    }

    @Override
    protected void onPause() {
    }

    @Override
    protected void onResume() {
    }

    /**
     * Example: "An; Binh" gives ["An", "Binh"]. Any empty parts are skipped later by isTargetName.
     */
    private void parseTargetNames() {
        if (!StringUtil.isEmpty(targetNames)) {
            targetArray = StringUtil.split(targetNames, ';');
            for (int i = 0; i < targetArray.length; i++) {
                targetArray[i] = targetArray[i].trim();
            }
        } else {
            targetArray = new String[0];
        }
    }

    public void showMenu() {
        String hpDisplay = minHP > 0 ? NumberText.format(minHP) : "Tắt";
        String hpPercentDisplay = minHPPercent > 0 ? minHPPercent + "%" : "Tắt";
        String mpDisplay = minMP > 0 ? NumberText.format(minMP) : "Tắt";
        String mpPercentDisplay = minMPPercent > 0 ? minMPPercent + "%" : "Tắt";
        // Shows the number of names, or the "all" label when no filter is set, matching
        // isTargetName's handling of an empty list.
        String namesDisplay = targetArray.length > 0 ? "[" + targetArray.length + " người]" : "[Tất cả]";

        // Ids 1-8 and 99 map to onMenuItem; id 8 sits between 2 and 3, so the name filter appears
        // under the donate toggle.
        MenuBuilder.get()
                .reset()
                .setTitle("Auto Đậu Thần")
                .addItem("Xin Đậu", requestEnabled ? "Bật" : "Tắt", 1, null)
                .addItem("Cho Đậu", donateEnabled ? "Bật" : "Tắt", 2, null)
                .addItem("Tên muốn cho", namesDisplay, 8, null)
                .addItem("Thu Đậu", harvestEnabled ? "Bật" : "Tắt", 3, null)
                .addItem("HP", hpDisplay, 4, null)
                .addItem("% HP", hpPercentDisplay, 5, null)
                .addItem("MP", mpDisplay, 6, null)
                .addItem("% MP", mpPercentDisplay, 7, null)
                .addItem("Quay lại", "", 99, null)
                .setListener(this)
                .show();
    }

    @Override
    public void onMenuItem(int type, Object data) {
        switch (type) {
            case 1:
                requestEnabled = !requestEnabled;
                showMessage("Xin Đậu: " + (requestEnabled ? "Bật" : "Tắt"));
                saveSettings();
                showMenu();
                break;
            case 2:
                donateEnabled = !donateEnabled;
                showMessage("Cho Đậu: " + (donateEnabled ? "Bật" : "Tắt"));
                saveSettings();
                showMenu();
                break;
            case 3:
                harvestEnabled = !harvestEnabled;
                showMessage("Thu Đậu: " + (harvestEnabled ? "Bật" : "Tắt"));
                saveSettings();
                showMenu();
                break;
            case 4:
                // The prompt string is also the key onInputResult uses to pick the setter, so it
                // must match the text there exactly.
                openInput("Nhập HP tối thiểu để dùng đậu", "Min HP");
                break;
            case 5:
                openInput("Nhập % HP tối thiểu (1-99)", "Min % HP");
                break;
            case 6:
                openInput("Nhập MP tối thiểu để dùng đậu", "Min MP");
                break;
            case 7:
                openInput("Nhập % MP tối thiểu (1-99)", "Min % MP");
                break;
            case 8:
                showSettings();
                break;
            case 99:
                HudMenu.getInstance().showMainMenu();
                break;
        }
    }

    // ======= settings cho đậu =========
    public void createForm() {
        this.settingsForm = new Form("Tên muốn cho đậu");
        // Allows up to 500000 characters with names separated by ';'.
        this.settingsForm.append(this.nameField = new TextField("Tên (Cách nhau ;)", this.targetNames, 500000, TextField.ANY));
        this.settingsForm.addCommand(this.saveCommand = new Command("Lưu", Command.OK, 1));
        // Cancel uses Command.EXIT here; commandAction matches commands by identity, so the type
        // doesn't change the handling.
        this.settingsForm.addCommand(this.cancelCommand = new Command("Huỷ", Command.EXIT, 1));
        this.settingsForm.setCommandListener(this);
    }

    private void showSettings() {
        createForm();
        Display.getDisplay(GameMidlet.instance).setCurrent(this.settingsForm);
    }

    /**
     * Saving replaces the name filter wholesale; an empty field turns filtering off, and the
     * message reports which case applies.
     */
    public void commandAction(Command command, Displayable displayable) {
        if (command == this.saveCommand) {
            try {
                String namesText = this.nameField.getString().trim();

                this.targetNames = namesText;
                parseTargetNames();

                saveSettings();
                Display.getDisplay(GameMidlet.instance).setCurrent(Game.gameCanvas);

                if (this.targetArray.length > 0) {
                    showMessage("Chỉ cho đậu: " + this.targetArray.length + " người");
                } else {
                    showMessage("Đã tắt lọc tên - Cho đậu tất cả");
                }

                showMenu();
            } catch (Exception ex) {
                Display.getDisplay(GameMidlet.instance).setCurrent(Game.gameCanvas);
                Game.showMessage("Lỗi khi lưu: " + ex.getMessage());
            }
        }

        if (command == this.cancelCommand) {
            Display.getDisplay(GameMidlet.instance).setCurrent(Game.gameCanvas);
            showMenu();
        }
    }

    /**
     * Reads the chat box input rather than the text argument. Empty input just closes the dialog,
     * and a prompt matching none of the four leaves it open. Each setter closes the dialog itself.
     */
    @Override
    public void onInputResult(String text, String tag) {
        String input = ChatBox.get().input.getText();
        if (StringUtil.isEmpty(input)) {
            closeDialog();
            return;
        }
        String prompt = ChatBox.get().prompt;
        if (prompt.equals("Nhập HP tối thiểu để dùng đậu")) {
            setMinHp(input);
        } else if (prompt.equals("Nhập % HP tối thiểu (1-99)")) {
            setMinHpPercent(input);
        } else if (prompt.equals("Nhập MP tối thiểu để dùng đậu")) {
            setMinMp(input);
        } else if (prompt.equals("Nhập % MP tối thiểu (1-99)")) {
            setMinMpPercent(input);
        }
    }

    @Override
    public void closeDialog() {
        // Puts the chat box back into plain chat mode and hands its listener back to GameState, so
        // later input no longer comes here, then reshows this menu.
        ChatBox chat = ChatBox.get();
        chat.prompt = "Chat";
        chat.input.label = "chat";
        chat.input.setText("");
        chat.isShown = false;
        chat.listener = GameState.getInstance();
        chat.pending = null;
        showMenu();
        Game.gameCanvas.hideInput();
    }

    // ======= logic =========
    final void requestPean() {
        // Driven by PeanRequestTask every 301000 ms while requestEnabled is set.
        PacketSender.get().sendRequest(1, "", -1);
    }

    /**
     * Sends at most one donation per call, to the first entry that passes both checks.
     */
    final void donatePean() {
        if (PlayerEntry.entries == null) {
            return;
        }
        for (int i = 0; i < PlayerEntry.entries.size(); i++) {
            PlayerEntry entry = (PlayerEntry) PlayerEntry.entries.elementAt(i);
            if (isValidTarget(entry) && isTargetName(entry.name)) {
                PacketSender.get().sendDonate(entry.id);
                break;
            }
        }
    }

    /**
     * Acts only in maps 21, 22 and 23. The sum is counted once before useItem, so canUsePean sees
     * the count from before the use. Example: sum 25 and peanCount 12 sends nothing; sum 15 runs
     * useItem and, with a living pet, sendHarvest too.
     */
    final void harvestPean() {
        if (!inHarvestZone()) {
            return;
        }

        int sum = countPeanSum();
        if (sum < 20) {
            useItem();
        }

        if (canUsePean(sum)) {
            sendHarvest();
        }
    }

    /**
     * Skips when there is no player, the player is ready, GameState.peanCount isn't positive, or
     * HP is 0 or less. Otherwise it asks GameState to use a bean if HP or MP is at or below its
     * threshold.
     */
    final void checkRestThreshold() {
        Player player = Player.current();
        if (player == null || player.ready || GameState.peanCount <= 0 || player.hp <= 0L) {
            return;
        }

        boolean hpLow = hpBelowMin(player);
        boolean mpLow = mpBelowMin(player);

        if (hpLow || mpLow) {
            GameState.getInstance().useBean();
        }
    }

    /**
     * Requires a named entry other than the current player, with a non-zero maxHp and hp not equal
     * to maxHp.
     */
    private boolean isValidTarget(PlayerEntry entry) {
        if (entry == null || entry.name == null) {
            return false;
        }

        Player player = Player.current();
        if (player == null || player.name == null) {
            return false;
        }

        return entry.maxHp != 0
                && !entry.name.equals(player.name)
                && entry.hp != entry.maxHp;
    }

    private boolean inHarvestZone() {
        int mapId = TileMap.mapId;
        return mapId == 21 || mapId == 22 || mapId == 23;
    }

    private boolean isTargetName(String name) {
        if (targetArray.length == 0) {
            return true;
        }
        if (StringUtil.isEmpty(name)) {
            return false;
        }

        // Matching is case-insensitive on trimmed names, so " an " matches the target "An".
        String trimmedName = name.trim();
        for (int i = 0; i < targetArray.length; i++) {
            String target = targetArray[i];
            if (!StringUtil.isEmpty(target) && target.equalsIgnoreCase(trimmedName)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Adds up the quantity of every non-null slot in player.items whose info.category is 6.
     */
    private int countPeanSum() {
        Player player = Player.current();
        if (player == null || player.items == null) {
            return 0;
        }

        int sum = 0;
        Item[] bag = Player.current().items;
        for (int i = 0; i < bag.length; i++) {
            if (bag[i] != null && bag[i].info.category == 6) {
                sum += bag[i].quantity;
            }
        }
        return sum;
    }

    /**
     * Sends a use only for the first category 6 slot in boxItems, passing its index as the slot
     * byte.
     */
    private void useItem() {
        Player player = Player.current();
        if (player == null || player.boxItems == null) {
            return;
        }

        Item[] storage = Player.current().boxItems;
        for (int i = 0; i < storage.length; i++) {
            if (storage[i] != null && storage[i].info.category == 6) {
                PacketSender.get().sendItemUse((byte) 1, (byte) i);
                return;
            }
        }
    }

    /**
     * False without a pet; otherwise needs pet HP above 0 and either peanCount below 10 or a bag
     * sum below 20.
     */
    private boolean canUsePean(int sum) {
        if (Player.getPet() == null) {
            return false;
        }
        return Player.getPet().hp > 0
                && (GameState.peanCount < 10 || sum < 20);
    }

    private void sendHarvest() {
        PacketSender.get().sendCommand(4);
        PacketSender.get().sendCast((short) 4, (byte) 0);
    }

    /**
     * The absolute threshold is tested first. The percent uses integer division, so hp 349 of
     * maxHp 1000 gives 34, which triggers a 35% threshold. The maxHp check avoids dividing by
     * zero.
     */
    private boolean hpBelowMin(Player player) {
        if (minHP > 0 && player.hp <= minHP) {
            return true;
        }
        if (minHPPercent > 0 && player.maxHp > 0L) {
            int percent = (int) (player.hp * 100L / player.maxHp);
            return percent <= minHPPercent;
        }
        return false;
    }

    /**
     * Same rule as hpBelowMin, applied to MP.
     */
    private boolean mpBelowMin(Player player) {
        if (minMP > 0 && player.mp <= minMP) {
            return true;
        }
        if (minMPPercent > 0 && player.maxMp > 0L) {
            int percent = (int) (player.mp * 100L / player.maxMp);
            return percent <= minMPPercent;
        }
        return false;
    }

    /**
     * Zero or negative input stores 0, turning the threshold off; unparsable input keeps the old
     * value. closeDialog runs in every case.
     */
    private void setMinHp(String input) {
        try {
            int value = Integer.parseInt(input);
            minHP = value > 0 ? value : 0;
            showMessage("Auto đậu khi HP dưới: " + NumberText.format(minHP));
            saveSettings();
        } catch (Exception ex) {
            showMessage("Giá trị không hợp lệ");
        }
        closeDialog();
    }

    /**
     * Clamped to 0-99: 150 becomes 99, and -5 becomes 0.
     */
    private void setMinHpPercent(String input) {
        try {
            int value = Integer.parseInt(input);
            if (value > 99) value = 99;
            if (value < 0) value = 0;
            minHPPercent = value;
            showMessage("Auto đậu khi HP dưới: " + minHPPercent + "%");
            saveSettings();
        } catch (Exception ex) {
            showMessage("Giá trị không hợp lệ");
        }
        closeDialog();
    }

    private void setMinMp(String input) {
        try {
            int value = Integer.parseInt(input);
            minMP = value > 0 ? value : 0;
            showMessage("Auto đậu khi MP dưới: " + NumberText.format(minMP));
            saveSettings();
        } catch (Exception ex) {
            showMessage("Giá trị không hợp lệ");
        }
        closeDialog();
    }

    private void setMinMpPercent(String input) {
        try {
            int value = Integer.parseInt(input);
            if (value > 99) value = 99;
            if (value < 0) value = 0;
            minMPPercent = value;
            showMessage("Auto đậu khi MP dưới: " + minMPPercent + "%");
            saveSettings();
        } catch (Exception ex) {
            showMessage("Giá trị không hợp lệ");
        }
        closeDialog();
    }

    /**
     * The listener is set to this last, so the result is routed to onInputResult.
     */
    private void openInput(String prompt, String title) {
        Game.gameCanvas.showInput();
        ChatBox chat = ChatBox.get();
        chat.prompt = prompt;
        chat.input.label = title;
        chat.open("");
        chat.listener = this;
    }

    private void showMessage(String msg) {
        GameState.notifier.show(msg, 0);
    }

    /**
     * Missing keys default to off, no names and zero thresholds; parseTargetNames rebuilds
     * targetArray from the stored text.
     */
    private void loadSettings() {
        requestEnabled = Prefs.getBoolean("pean.request", false);
        donateEnabled = Prefs.getBoolean("pean.donate", false);
        harvestEnabled = Prefs.getBoolean("pean.harvest", false);
        targetNames = Prefs.getString("pean.targetNames", "");
        parseTargetNames();
        minHP = Prefs.getInt("pean.minHP", 0);
        minMP = Prefs.getInt("pean.minMP", 0);
        minHPPercent = Prefs.getInt("pean.minHPPercent", 0);
        minMPPercent = Prefs.getInt("pean.minMPPercent", 0);
    }

    private void saveSettings() {
        Prefs.putBoolean("pean.request", requestEnabled);
        Prefs.putBoolean("pean.donate", donateEnabled);
        Prefs.putBoolean("pean.harvest", harvestEnabled);
        Prefs.putString("pean.targetNames", targetNames);
        Prefs.putInt("pean.minHP", minHP);
        Prefs.putInt("pean.minMP", minMP);
        Prefs.putInt("pean.minHPPercent", minHPPercent);
        Prefs.putInt("pean.minMPPercent", minMPPercent);
    }
}

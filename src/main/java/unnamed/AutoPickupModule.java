package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

import main.GameMidlet;

/**
 * Tự động nhặt item gần nhân vật trong phạm vi cấu hình.
 * Hỗ trợ chọn danh sách trắng, danh sách đen và tự vứt item.
 */
public class AutoPickupModule extends Feature implements ActionHandler, InputListener, CommandListener {

	private static AutoPickupModule instance;
	private final TaskScheduler scheduler;

	public Form form;
	public Command okCommand;
	public Command cancelCommand;
	public TextField inputField;

	private boolean enabled;
	private boolean pickAll;
	private boolean pickByList;
	private boolean onlyMyItems;
	private int distance;

	private ObjectList whiteList;
	private ObjectList blackList;

	private boolean picking;

	private boolean autoDrop;
	private ObjectList dropList;

	private long lastPickTime;
	private long lastDropTime;

	private final int[] recentItemIds = new int[64];
	private final byte[] recentItemCounts = new byte[64];
	private int recentIndex = 0;

	private int editMode = 0;
	private String whiteListText = "";
	private String blackListText = "";
	private String dropListText = "";

	private AutoPickupModule() {
		scheduler = new TaskScheduler();
		enabled = false;
		pickAll = true;
		pickByList = false;
		onlyMyItems = false;
		distance = 50;
		whiteList = new ObjectList();
		blackList = new ObjectList();
		picking = false;
		autoDrop = false;
		dropList = new ObjectList();
		lastPickTime = 0;
		lastDropTime = 0;
	}

	public static AutoPickupModule getInstance() {
		if (instance == null) {
			instance = new AutoPickupModule();
		}
		return instance;
	}

	public static AutoPickupModule getSharedInstance() {
		return getInstance();
	}

	@Override
	protected void onEnter() {
		loadSettings();
		scheduler.addTask(new AutoPickupTask(this, 100L));
		scheduler.addTask(new AutoDropTask(this, 200L));
		activate();
	}

	@Override
	protected void onExit() {
		scheduler.runTasks();
	}

	@Override
	protected void onPause() {}
	@Override
	protected void onResume() {}

	private void loadSettings() {
		enabled = Prefs.getBoolean("pick.enabled", false);
		pickAll = Prefs.getBoolean("pick.pickAll", true);
		pickByList = Prefs.getBoolean("pick.pickByList", false);
		onlyMyItems = Prefs.getBoolean("pick.onlyMyItems", false);
		distance = Prefs.getInt("pick.distance", 50);
		if (distance < 50) {
			distance = 50;
		}
		if (distance > 500) {
			distance = 500;
		}
		whiteListText = Prefs.getString("pick.whiteList", "");
		loadWhiteList();
		blackListText = Prefs.getString("pick.blackList", "");
		loadBlackList();
		autoDrop = Prefs.getBoolean("pick.autoDrop", false);
		dropListText = Prefs.getString("pick.dropList", "");
		loadDropList();
	}

	private void loadWhiteList() {
		whiteList.clear();
		if (StringUtil.isEmpty(whiteListText)) {
			return;
		}
		String[] parts = StringUtil.split(whiteListText, ';');
		for (int i = 0; i < parts.length; i++) {
			try {
				String t = parts[i].trim();
				if (StringUtil.isEmpty(t)) {
					continue;
				}
				int id = Integer.parseInt(t);
				if (!containsId(whiteList, id)) {
					whiteList.add(new Integer(id));
				}
			} catch (Exception ignored) {
			}
		}
	}

	private void loadBlackList() {
		blackList.clear();
		if (StringUtil.isEmpty(blackListText)) {
			return;
		}
		String[] parts = StringUtil.split(blackListText, ';');
		for (int i = 0; i < parts.length; i++) {
			try {
				String t = parts[i].trim();
				if (StringUtil.isEmpty(t)) {
					continue;
				}
				int id = Integer.parseInt(t);
				if (!containsId(blackList, id)) {
					blackList.add(new Integer(id));
				}
			} catch (Exception ignored) {
			}
		}
	}

	private void loadDropList() {
		dropList.clear();
		if (StringUtil.isEmpty(dropListText)) {
			return;
		}
		String[] parts = StringUtil.split(dropListText, ';');
		for (int i = 0; i < parts.length; i++) {
			try {
				String t = parts[i].trim();
				if (StringUtil.isEmpty(t)) {
					continue;
				}
				int id = Integer.parseInt(t);
				if (!containsId(dropList, id)) {
					dropList.add(new Integer(id));
				}
			} catch (Exception ignored) {
			}
		}
	}

	private boolean containsId(ObjectList list, int id) {
		for (int i = 0; i < list.size(); i++) {
			if (((Integer) list.get(i)).intValue() == id) {
				return true;
			}
		}
		return false;
	}

	private void saveSettings() {
		Prefs.putBoolean("pick.enabled", enabled);
		Prefs.putBoolean("pick.pickAll", pickAll);
		Prefs.putBoolean("pick.pickByList", pickByList);
		Prefs.putBoolean("pick.onlyMyItems", onlyMyItems);
		Prefs.putInt("pick.distance", distance);
		Prefs.putString("pick.whiteList", whiteListText);
		Prefs.putString("pick.blackList", blackListText);
		Prefs.putBoolean("pick.autoDrop", autoDrop);
		Prefs.putString("pick.dropList", dropListText);
	}

	private void showMessage(String message) {
		GameState.notifier.show(message, 0);
	}

	public void showMainMenu() {
		String mode = pickAll ? "" : (pickByList ? "Theo danh sách" : "");
		String listLabel = whiteList.size() > 0 ? ("[" + whiteList.size() + " item]") : "[Trống]";
		String blackLabel = blackList.size() > 0 ? ("[" + blackList.size() + " item]") : "[Trống]";
		String dropLabel = dropList.size() > 0 ? ("[" + dropList.size() + " item]") : "[Trống]";

		MenuBuilder.getInstance().reset().setTitle("")
				.addItem("Auto nhặt", enabled ? "" : "", 1, null)
				.addItem("", mode, 2, null)
				.addItem("", onlyMyItems ? "" : "", 3, null)
				.addItem("Khoảng cách", "[" + distance + "", 4, null)
				.addItem("", autoDrop ? "" : "", 5, null)
				.addItem("Danh sách nhặt", listLabel, 6, null)
				.addItem("Danh sách không nhặt", blackLabel, 7, null)
				.addItem("Danh sách vứt", dropLabel, 8, null)
				.addItem("", "", 999, null)
				.setListener(this).show();
	}

	@Override
	public void onMenuItem(int action, Object param) {
		switch (action) {
			case 1:
				enabled = !enabled;
				showMessage("Auto Nhặt: " + (enabled ? "" : ""));
				saveSettings();
				showMainMenu();
				break;
			case 2:
				if (pickAll) {
					pickAll = false;
					pickByList = true;
				} else {
					pickAll = true;
					pickByList = false;
				}
				showMessage("" + (pickAll ? "" : "Theo danh sách"));
				saveSettings();
				showMainMenu();
				break;
			case 3:
				onlyMyItems = !onlyMyItems;
				showMessage("" + (onlyMyItems ? "" : ""));
				saveSettings();
				showMainMenu();
				break;
			case 4:
				openDistanceInput("Nhập khoảng cách (50-500)", "Distance");
				break;
			case 5:
				autoDrop = !autoDrop;
				showMessage("" + (autoDrop ? "" : ""));
				saveSettings();
				showMainMenu();
				break;
			case 6:
				openWhiteList();
				break;
			case 7:
				openBlackList();
				break;
			case 8:
				openDropList();
				break;
			case 999:
				HudMenu.getInstance().showMainMenu();
				break;
		}
	}

	public void buildWhiteListForm() {
		form = new Form("Danh sách nhặt");
		inputField = new TextField("ID item (Cách nhau ;)", whiteListText, 500000, TextField.ANY);
		form.append(inputField);
		okCommand = new Command("", Command.OK, 1);
		form.addCommand(okCommand);
		cancelCommand = new Command("", Command.EXIT, 1);
		form.addCommand(cancelCommand);
		form.setCommandListener(this);
	}

	public void buildBlackListForm() {
		form = new Form("Danh sách không nhặt");
		inputField = new TextField("ID item (Cách nhau ;)", blackListText, 500000, TextField.ANY);
		form.append(inputField);
		okCommand = new Command("", Command.OK, 1);
		form.addCommand(okCommand);
		cancelCommand = new Command("", Command.EXIT, 1);
		form.addCommand(cancelCommand);
		form.setCommandListener(this);
	}

	public void buildDropListForm() {
		form = new Form("Danh sách vứt");
		inputField = new TextField("ID item (Cách nhau ;)", dropListText, 500000, TextField.ANY);
		form.append(inputField);
		okCommand = new Command("", Command.OK, 1);
		form.addCommand(okCommand);
		cancelCommand = new Command("", Command.EXIT, 1);
		form.addCommand(cancelCommand);
		form.setCommandListener(this);
	}

	private void openWhiteList() {
		editMode = 1;
		buildWhiteListForm();
		Display.getDisplay(GameMidlet.instance).setCurrent(form);
	}

	private void openBlackList() {
		editMode = 2;
		buildBlackListForm();
		Display.getDisplay(GameMidlet.instance).setCurrent(form);
	}

	private void openDropList() {
		editMode = 3;
		buildDropListForm();
		Display.getDisplay(GameMidlet.instance).setCurrent(form);
	}

	private void openDistanceInput(String label, String tag) {
		Game.gameCanvas.showInput();
		ChatBox.getInstance().prompt = label;
		ChatBox.getInstance().input.label = tag;
		ChatBox.getInstance().open("");
		ChatBox.getInstance().listener = this;
	}

	@Override
	public void onInputResult(String source, String text) {
		String t = ChatBox.getInstance().input.getText();
		if (StringUtil.isEmpty(t)) {
			closeDialog();
			return;
		}
		if (ChatBox.getInstance().input.label.equals("Distance")) {
			applyDistance(t);
		}
	}

	@Override
	public void closeDialog() {
		ChatBox b = ChatBox.getInstance();
		b.prompt = "Chat";
		b.input.label = "chat";
		b.input.setText("");
		b.isShown = false;
		b.listener = GameState.getInstance();
		b.pending = null;
		showMainMenu();
		Game.gameCanvas.hideInput();
	}

	private void applyDistance(String value) {
		try {
			int v = Integer.parseInt(value.trim());
			if (v < 50) {
				v = 50;
			}
			if (v > 500) {
				v = 500;
			}
			distance = v;
			showMessage("Khoảng cách nhặt: " + distance + "");
			saveSettings();
		} catch (NumberFormatException ex) {
			showMessage("");
		}
		closeDialog();
	}

	public void commandAction(Command command, Displayable displayable) {
		if (command == okCommand) {
			try {
				String text = inputField.getString().trim();
				if (editMode == 1) {
					whiteListText = text;
					loadWhiteList();
					saveSettings();
					Display.getDisplay(GameMidlet.instance).setCurrent(Game.gameCanvas);
					showMessage("" + whiteList.size() + " item");
					showMainMenu();
				} else if (editMode == 2) {
					blackListText = text;
					loadBlackList();
					saveSettings();
					Display.getDisplay(GameMidlet.instance).setCurrent(Game.gameCanvas);
					showMessage("Đã lưu danh sách không nhặt: " + blackList.size() + " item");
					showMainMenu();
				} else if (editMode == 3) {
					dropListText = text;
					loadDropList();
					saveSettings();
					Display.getDisplay(GameMidlet.instance).setCurrent(Game.gameCanvas);
					showMessage("" + dropList.size() + " item");
					showMainMenu();
				}
			} catch (Exception ex) {
				Display.getDisplay(GameMidlet.instance).setCurrent(Game.gameCanvas);
				Game.showMessage("" + ex.getMessage());
			}
		}

		if (command == cancelCommand) {
			Display.getDisplay(GameMidlet.instance).setCurrent(Game.gameCanvas);
			showMainMenu();
		}
	}

	public void drawRadius(DrawSurface g) {
		if (!enabled) {
			return;
		}
		Player player = Player.getLocal();
		if (player == null) {
			return;
		}
		g.setColor(0xFF00FF00);
		int cx = player.x - GameState.cameraX;
		int cy = player.y - GameState.cameraY;
		for (int i = 0; i < 360; i++) {
			double rad = Math.toRadians(i);
			int rx = cx + (int) (distance * Math.cos(rad));
			int ry = cy + (int) (distance * Math.sin(rad));
			g.fillRect(rx, ry, 1, 1);
		}
	}

	/**
	 * Quét item trong tầm và tiến hành nhặt nếu đủ điều kiện.
	 */
	final void pickNearbyItems() {
		Player player = Player.getLocal();
		if (player == null) {
			return;
		}
		int guardBase = 21 + player.classId;
		if (SwingSkillController.currentId == guardBase) {
			picking = false;
			return;
		}

		if (!enabled || GameState.groundItems == null || GameState.groundItems.size() == 0) {
			picking = false;
			return;
		}

		if (allSlotsFilled()) {
			picking = false;
			return;
		}

		long now = Clock.now();
		if (now - lastPickTime < 550L) {
			return;
		}

		int playerId = player.charId;
		int maxDistSq = distance * distance;

		int i = GameState.groundItems.size() - 1;
		for (; i >= 0; i--) {
			GroundItem item = (GroundItem) GameState.groundItems.elementAt(i);
			if (item == null) {
				continue;
			}
			if (inBlackList(item.template.id)) {
				continue;
			}
			if (item.template.id == 74) {
				pickItem(item);
				picking = true;
				lastPickTime = now;
				return;
			}

			if (!shouldPick(item)) {
				continue;
			}

			boolean ownerAllowed = !onlyMyItems || item.ownerId == playerId || item.ownerId == -1;
			if (!ownerAllowed) {
				continue;
			}

			if (getRecentCount(item.itemId) >= 10) {
				continue;
			}

			int dx = player.x - item.x;
			int dy = player.y - item.y;
			int distSq = dx * dx + dy * dy;
			if (distSq > maxDistSq) {
				continue;
			}

			int dist = (int) Math.sqrt(distSq);
			if (dist >= 100) {
				player.x = item.x;
				player.y = item.y;
				PacketSender.getInstance().sendPosition();
			} else if (dist > 60 && dist < 100) {
				player.moveTarget = new Location(item.x, item.y);
			}

			pickItem(item);
			picking = true;
			lastPickTime = now;
			return;
		}

		picking = false;
	}

	/**
	 * Kiểm tra item trong túi có thuộc danh sách vứt không, nếu có thì vứt.
	 */
	final void autoDropItems() {
		if (!autoDrop) {
			return;
		}
		if (dropList.size() == 0) {
			return;
		}

		long now = Clock.now();
		if (now - lastDropTime < 800L) {
			return;
		}

		Player player = Player.getLocal();
		if (player == null || player.items == null) {
			return;
		}

		for (int i = 0; i < player.items.length; i++) {
			Item item = player.items[i];
			if (item == null) {
				continue;
			}
			if (inDropList(item.info.id)) {
				PacketSender.getInstance().sendItemUse((byte) 2, (byte) 1, (byte) i,
						(short) -1);
				lastDropTime = now;
				showMessage("" + item.info.name);
				return;
			}
		}
	}

	private boolean inDropList(int itemId) {
		for (int i = 0; i < dropList.size(); i++) {
			if (((Integer) dropList.get(i)).intValue() == itemId) {
				return true;
			}
		}
		return false;
	}

	private boolean inBlackList(int itemId) {
		for (int i = 0; i < blackList.size(); i++) {
			if (((Integer) blackList.get(i)).intValue() == itemId) {
				return true;
			}
		}
		return false;
	}

	private boolean allSlotsFilled() {
		Player player = Player.getLocal();
		if (player == null || player.items == null) {
			return false;
		}
		for (int i = 0; i < player.items.length; i++) {
			if (player.items[i] == null) {
				return false;
			}
		}
		return true;
	}

	private void pickItem(GroundItem item) {
		PacketSender packet = PacketSender.getInstance();
		if (packet != null) {
			packet.requestPickItem(item.itemId);
			recordRecentItem(item.itemId);
		}
	}

	private int getRecentCount(int itemId) {
		for (int j = 0; j < 64; j++) {
			if (recentItemIds[j] == itemId) {
				return recentItemCounts[j] & 0xFF;
			}
		}
		return 0;
	}

	private void recordRecentItem(int itemId) {
		for (int j = 0; j < 64; j++) {
			if (recentItemIds[j] == itemId) {
				if (recentItemCounts[j] < Byte.MAX_VALUE) {
					recentItemCounts[j]++;
				}
				return;
			}
		}
		recentItemIds[recentIndex] = itemId;
		recentItemCounts[recentIndex] = 1;
		recentIndex++;
		if (recentIndex >= 64) {
			recentIndex = 0;
		}
	}

	private boolean shouldPick(GroundItem item) {
		if (inBlackList(item.template.id)) {
			return false;
		}
		if (pickAll) {
			return true;
		}
		if (pickByList) {
			for (int i = 0; i < whiteList.size(); i++) {
				if (((Integer) whiteList.get(i)).intValue() == item.template.id) {
					return true;
				}
			}
			return false;
		}
		return false;
	}

	public boolean isPicking() {
		return picking;
	}
}

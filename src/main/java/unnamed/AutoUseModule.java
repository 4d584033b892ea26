package unnamed;

/**
 * Menu bật tắt các chức năng tự động và tự dùng item.
 */
public class AutoUseModule extends Feature implements ActionHandler {

	private static AutoUseModule instance;
	private TaskScheduler scheduler;

	public boolean useItemEnabled;

	public static AutoUseModule getInstance() {
		if (instance == null) {
			instance = new AutoUseModule();
		}
		return instance;
	}

	public static AutoUseModule getSharedInstance() {
		return getInstance();
	}

	private AutoUseModule() {
		scheduler = new TaskScheduler();
		useItemEnabled = false;
	}

	@Override
	protected void onEnter() {
		loadSettings();
		scheduler.addTask(new AutoUseTask(this, 1000L));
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

	public void showMainMenu() {
		MenuBuilder.getInstance().reset()
				.setTitle("")
				.addItem("", AutoMove.getSharedInstance().autoSell ? "" : "", 1, null)
				.addItem("", AutoMove.getSharedInstance().autoStore ? "" : "", 2, null)
				.addItem("", AutoNavigator.getSharedInstance().enabled ? "" : "", 3, null)
				.addItem("", useItemEnabled ? "" : "", 4, null)
				.addItem("", "", 99, null)
				.setListener(this).show();
	}

	@Override
	public void onMenuItem(int action, Object param) {
		switch (action) {
			case 1:
				AutoMove.getSharedInstance().autoSell = !AutoMove.getSharedInstance().autoSell;
				showMessage("" + (AutoMove.getSharedInstance().autoSell ? "" : ""));
				saveSettings();
				showMainMenu();
				break;
			case 2:
				AutoMove.getSharedInstance().autoStore = !AutoMove.getSharedInstance().autoStore;
				showMessage("" + (AutoMove.getSharedInstance().autoStore ? "" : ""));
				saveSettings();
				showMainMenu();
				break;
			case 3:
				AutoNavigator.getSharedInstance().enabled = !AutoNavigator.getSharedInstance().enabled;
				showMessage("" + (AutoNavigator.getSharedInstance().enabled ? "" : ""));
				saveSettings();
				showMainMenu();
				break;
			case 4:
				useItemEnabled = !useItemEnabled;
				showMessage("" + (useItemEnabled ? "" : ""));
				saveSettings();
				showMainMenu();
				break;
			case 99:
				HudMenu.getSharedInstance().showProMenu();
				break;
		}
	}

	private void showMessage(String message) {
		GameState.notifier.show(message, 0);
	}

	private void loadSettings() {
		AutoMove.getSharedInstance().autoSell = Prefs.getBoolean("", false);
		AutoMove.getSharedInstance().autoStore = Prefs.getBoolean("", false);
		AutoNavigator.getSharedInstance().enabled = Prefs.getBoolean("", false);
		useItemEnabled = Prefs.getBoolean("SKH.UseItem", false);
	}

	private void saveSettings() {
		Prefs.putBoolean("", AutoMove.getSharedInstance().autoSell);
		Prefs.putBoolean("", AutoMove.getSharedInstance().autoStore);
		Prefs.putBoolean("", AutoNavigator.getSharedInstance().enabled);
		Prefs.putBoolean("SKH.UseItem", useItemEnabled);
	}
}

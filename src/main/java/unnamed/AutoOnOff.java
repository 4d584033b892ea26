/*
 * Keeps the client connected and on a daily schedule. Its single instance's tick first runs a
 * TaskScheduler that holds one OnOffTask for checkSchedule, then pulls the player back to a saved
 * zone, then steps a reconnect state machine. That machine runs only while autoReconnect is true,
 * and checkSchedule's turnOff and turnOn switch that flag, so the schedule gates reconnection. The
 * off and on times come from Prefs in init, can be edited in an LCDUI form opened from showMenu,
 * and are written back on change. autoReconnect and saveZone are not written to Prefs here.
 */
package unnamed;

import java.util.Calendar;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

import main.GameMidlet;

public class AutoOnOff implements ActionHandler, CommandListener {
    /**
     * Lazily created by getInstance; getShared returns the same object.
     */
    private static AutoOnOff instance;
    public boolean autoReconnect;
    /**
     * A value of 0, or any value outside 1-4, sends tick to scheduleReconnect. Every step handler
     * resets it to 0 as soon as the current screen is a GameState.
     */
    private int state;
    /**
     * Start of the current wait: the 30 s countdown in state 1 and the 15 s timeout in state 3 are
     * both measured from it.
     */
    private long stateStartTime;
    /**
     * Shared by states 1-4, so the machine advances at most one step per 750 ms however often tick
     * is called.
     */
    private long lastActionTime;
    /**
     * Earliest time tick may call login from the login screen; login pushes it 30 s ahead so
     * attempts are spaced out.
     */
    public long nextLoginTime;
    public boolean saveZone;
    public int savedZone;
    public int savedMap;
    /**
     * Time of the last changeZone request, limiting zone return to one request per 2000 ms.
     */
    private long lastZoneCheck;
    private TaskScheduler scheduler;
    public Form settingsForm;
    public Command saveCommand;
    public Command cancelCommand;
    public TextField offTimeField;
    public TextField onTimeField;
    
    /**
     * Package-visible so OnOffTask can read it; loaded from and saved to Prefs.
     */
    boolean autoOnOffEnabled;
    /**
     * Text shown in the menu and form; offHour and offMinute hold the parsed values that
     * checkSchedule compares against.
     */
    private String offTime;
    private String onTime;
    private int offHour;
    private int offMinute;
    private int onHour;
    private int onMinute;
    /**
     * Set once the off action has fired in its minute, so repeated checks in that minute skip it;
     * cleared once the minute passes.
     */
    private boolean offDone;
    private boolean onDone;

    public static AutoOnOff getInstance() {
        if (instance == null) {
            instance = new AutoOnOff();
        }
        return instance;
    }

    public static AutoOnOff getShared() {
        return getInstance();
    }

    /**
     * Defaults are set before init, so when a stored time can't be parsed, parseTime leaves the
     * hour and minute at 3:30 or 5:00.
     */
    private AutoOnOff() {
        this.autoReconnect = false;
        this.state = 0;
        this.stateStartTime = 0L;
        this.lastActionTime = 0L;
        this.nextLoginTime = 0L;
        this.saveZone = false;
        this.lastZoneCheck = 0L;
        this.scheduler = new TaskScheduler();
        this.autoOnOffEnabled = false;
        this.offTime = "3:30";
        this.onTime = "5:00";
        this.offHour = 3;
        this.offMinute = 30;
        this.onHour = 5;
        this.onMinute = 0;
        this.offDone = false;
        this.onDone = false;
        init();
    }

    private void init() {
        loadSettings();
        // The task is given 10000 ms as its interval and is driven by the runTasks call at the top
        // of tick.
        this.scheduler.addTask(new OnOffTask(this, 10000L));
    }

    /**
     * Item ids 1-4 and 99 are the cases handled in onMenuItem; each row shows the current value of
     * its setting.
     */
    public void showMenu() {
        MenuBuilder.get()
            .reset()
            .setTitle("Kết nối")
            .addItem("Tự kết nối lại", this.autoReconnect ? "Bật" : "Tắt", 1, null)
            .addItem("Lưu khu hiện tại", this.saveZone ? "Bật" : "Tắt", 2, null)
            .addItem("Auto OnOFF", this.autoOnOffEnabled ? "Bật" : "Tắt", 3, null)
            .addItem("Time", "Tắt: " + this.offTime + " Bật: " + this.onTime, 4, null)
            .addItem("Quay lại", "", 99, null)
            .setListener(this)
            .show();
    }

    @Override
    public void onMenuItem(int type, Object data) {
        switch (type) {
            // Toggled only in memory; unlike case 3, nothing is saved for this flag.
            case 1:
                this.autoReconnect = !this.autoReconnect;
                showMessage("Tự kết nối lại: " + (this.autoReconnect ? "Bật" : "Tắt"));
                showMenu();
                break;
            case 2:
                this.saveZone = !this.saveZone;
                // Map and zone are captured only when turning on, so tick returns to the zone the
                // player was in at that moment.
                if (this.saveZone) {
                    this.savedMap = TileMap.mapId;
                    this.savedZone = TileMap.zoneId;
                }
                showMessage("Lưu khu hiện tại: " + (this.saveZone ? "Bật" : "Tắt"));
                showMenu();
                break;
            case 3:
                this.autoOnOffEnabled = !this.autoOnOffEnabled;
                // Only this toggle is persisted, along with the two time strings.
                saveSettings();
                showMessage("Auto OnOFF: " + (this.autoOnOffEnabled ? "Bật" : "Tắt"));
                // Clearing the done flags lets a time equal to the current minute fire on the next
                // check.
                if (this.autoOnOffEnabled) {
                    resetSchedule();
                }
                showMenu();
                break;
            case 4:
                showSettings();
                break;
            case 99:
                HudMenu.obtain().showProMenu();
                break;
        }
    }

    private void showMessage(String message) {
        GameState.notifier.show(message, 0);
    }

    /**
     * Does nothing unless autoReconnect is on and both stored credentials are non-empty. It
     * connects first if needed, sends the login packet, then sets nextLoginTime 30 s ahead so tick
     * won't retry sooner.
     */
    public void login() {
        if (this.autoReconnect) {
            String account = ParamStore.getString("acc");
            String password = ParamStore.getString("pass");
            if (!StringUtil.isEmpty(account) && !StringUtil.isEmpty(password)) {
                Game.loader.hideLoader();
                if (!ConnectionManager.get().isConnected()) {
                    Game.connect();
                }
                PacketSender.get().sendLogin(account, password, "1.0.4", (byte) (LoginScene.rememberMe ? 1 : 0));
                this.nextLoginTime = Clock.now() + 30000L;
            }
        }
    }

    public void tick() {
        // Runs before the autoReconnect check, so the schedule is evaluated even while
        // reconnecting is off.
        this.scheduler.runTasks();
        if (this.saveZone) {
            long now = Clock.now();
            // Acts only on the saved map. Example: saved zone 3, player in zone 5 of the same map,
            // last request 2500 ms ago: changeZone(3) is sent and the 2000 ms window restarts.
            if (TileMap.zoneId != this.savedZone && TileMap.mapId == this.savedMap && now - this.lastZoneCheck >= 2000L) {
                PacketSender.get().changeZone(this.savedZone);
                this.lastZoneCheck = now;
            }
        }
        // Everything below is reconnect logic, disabled while autoReconnect is false, as turnOff
        // sets it.
        if (!this.autoReconnect) {
            return;
        }
        // On the login screen while disconnected, login takes the place of the state machine;
        // scheduleReconnect also returns early on that screen.
        if (Game.currentScreen instanceof LoginScene && this.nextLoginTime < Clock.now() && !ConnectionManager.get().isConnected()) {
            login();
            return;
        }
        // Reconnect states: 1 wait before retry, 2 connect, 3 wait for connection, 4 connected
        switch (this.state) {
            case 1:
                if (Clock.now() - this.lastActionTime <= 750L) {
                    return;
                }
                this.lastActionTime = Clock.now();
                waitReconnect();
                return;
            case 2:
                if (Clock.now() - this.lastActionTime <= 750L) {
                    return;
                }
                this.lastActionTime = Clock.now();
                attemptConnect();
                return;
            case 3:
                if (Clock.now() - this.lastActionTime <= 750L) {
                    return;
                }
                this.lastActionTime = Clock.now();
                waitConnected();
                return;
            case 4:
                if (Clock.now() - this.lastActionTime <= 750L) {
                    return;
                }
                this.lastActionTime = Clock.now();
                verifyConnected();
                return;
            default:
                scheduleReconnect();
                return;
        }
    }

    /**
     * Entered from state 0. Starts the 30 s countdown only when the client is disconnected and the
     * screen isn't the login screen; while connected, state stays 0.
     */
    private void scheduleReconnect() {
        if (Game.currentScreen instanceof LoginScene) {
            return;
        }
        if (Game.currentScreen instanceof GameState && ConnectionManager.get().isConnected()) {
            return;
        }
        if (!ConnectionManager.get().isConnected()) {
            this.stateStartTime = Clock.now();
            Game.loader.showLoader();
            Game.showMessage("Đang thử kết nối lại sau 30s!");
            this.state = 1;
        }
    }

    /**
     * Each step shows the whole seconds left, rounded down: an elapsed 12400 ms gives (30000 -
     * 12400) / 1000 = 17. After 30 s it moves to state 2 and restarts stateStartTime.
     */
    private void waitReconnect() {
        if (Game.currentScreen instanceof GameState) {
            this.state = 0;
            return;
        }
        long remaining = (30000L - (Clock.now() - this.stateStartTime)) / 1000L;
        if (remaining > 0L) {
            Game.showMessage("Thử kết nối lại sau " + remaining + "s!");
        }
        if (Clock.now() - this.stateStartTime < 30000L) {
            return;
        }
        this.state = 2;
        this.stateStartTime = Clock.now();
    }

    /**
     * Drops a lingering link, waits while a connect is in progress, and otherwise makes sure
     * Game.loader exists, connects, and moves to state 3.
     */
    private void attemptConnect() {
        if (Game.currentScreen instanceof GameState) {
            this.state = 0;
            return;
        }
        if (Game.currentScreen instanceof LoginScene) {
            Game.loader.showLoader();
        }
        // stateStartTime is back-dated by 28500 ms, so the state 1 countdown ends after about 1.5
        // s instead of 30 s: elapsed 28500 + 1500 reaches 30000.
        if (ConnectionManager.get().isConnected()) {
            ConnectionManager.get().disconnect();
            this.stateStartTime = Clock.now() - 30000L + 1500L;
            this.state = 1;
            return;
        }
        // Stays in state 2 and tries again after the next 750 ms gap.
        if (ConnectionManager.get().connecting) {
            Game.showMessage("Đang kết nối!");
            return;
        }
        // verifyConnected later calls onMenuItem on Game.loader, so it must exist before
        // connecting.
        if (Game.loader == null) {
            Game.loader = new LoginScene();
        }
        Game.connect();
        this.stateStartTime = Clock.now();
        this.state = 3;
    }

    /**
     * Polled every 750 ms. Success moves to state 4; after 15 s without a link it returns to state
     * 1 with a fresh start time, meaning another full 30 s countdown.
     */
    private void waitConnected() {
        if (Game.currentScreen instanceof GameState) {
            this.state = 0;
            return;
        }
        if (ConnectionManager.get().isConnected()) {
            Game.showMessage("Kết nối thành công!");
            this.state = 4;
            return;
        }
        if (Clock.now() - this.stateStartTime > 15000L) {
            Game.showMessage("Hết thời gian chờ kết nối, thử lại...");
            this.stateStartTime = Clock.now();
            this.state = 1;
            return;
        }
        Game.showMessage("Đang kết nối...");
    }

    /**
     * If the link dropped, restarts the 30 s countdown. Otherwise it sends a keep-alive, passes
     * menu id 3 to Game.loader and returns to state 0, where scheduleReconnect does nothing while
     * connected.
     */
    private void verifyConnected() {
        if (Game.currentScreen instanceof GameState) {
            this.state = 0;
            return;
        }
        if (!ConnectionManager.get().isConnected()) {
            Game.showMessage("Mất kết nối thử lại!");
            this.state = 1;
            this.stateStartTime = Clock.now();
            return;
        }
        PacketSender.get().sendKeepAlive();
        Game.loader.onMenuItem(3, null);
        this.stateStartTime = Clock.now();
        this.state = 0;
    }

    /**
     * Called by OnOffTask only while autoOnOffEnabled, comparing the device's local hour and
     * minute with the configured times. Since checks repeat within a minute, the done flags make
     * each action fire once per matching minute. Example with off at 3:30 and the 10000 ms
     * interval: a check at 3:30:04 turns off and sets offDone, later checks in 3:30 skip, and the
     * first check at 3:31 clears offDone for the next day.
     */
    final void checkSchedule() {
        try {
            Calendar cal = Calendar.getInstance();
            int hour = cal.get(Calendar.HOUR_OF_DAY);
            int minute = cal.get(Calendar.MINUTE);
            if (hour == this.offHour && minute == this.offMinute && !this.offDone) {
                turnOff();
                this.offDone = true;
                // Firing one action re-arms the other.
                this.onDone = false;
            }
            if (hour == this.onHour && minute == this.onMinute && !this.onDone) {
                turnOn();
                this.onDone = true;
                this.offDone = false;
            }
            if ((hour != this.offHour || minute != this.offMinute) && this.offDone) {
                this.offDone = false;
            }
            if ((hour != this.onHour || minute != this.onMinute) && this.onDone) {
                this.onDone = false;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Clears autoReconnect first so tick's reconnect logic stops, then disconnects, resets the
     * canvas and makes Game.loader the current screen. Exceptions are printed and swallowed, so
     * checkSchedule still marks the action done.
     */
    private void turnOff() {
        try {
            this.autoReconnect = false;
            ConnectionManager.get().disconnect();
            Game.gameCanvas.reset();
            Game.currentScreen = Game.loader;
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Only re-enables autoReconnect; the actual reconnect and login are left to tick.
     */
    private void turnOn() {
        try {
            this.autoReconnect = true;
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Lets the next check fire whichever configured time matches the current minute.
     */
    private void resetSchedule() {
        this.offDone = false;
        this.onDone = false;
    }

    /**
     * Rebuilt on every open, so the fields show the current time strings. Both fields allow 10
     * characters with no input constraint.
     */
    public void createForm() {
        // New field and command objects are made each time; commandAction compares commands by
        // identity against the latest ones.
        this.settingsForm = new Form("Cài đặt thời gian");
        this.settingsForm.append(this.offTimeField = new TextField("Tắt game (HH:MM)", this.offTime, 10, TextField.ANY));
        this.settingsForm.append(this.onTimeField = new TextField("Bật game (HH:MM)", this.onTime, 10, TextField.ANY));
        this.settingsForm.addCommand(this.saveCommand = new Command("Lưu", Command.OK, 1));
        this.settingsForm.addCommand(this.cancelCommand = new Command("Huỷ", Command.CANCEL, 1));
        this.settingsForm.setCommandListener(this);
    }

    private void showSettings() {
        createForm();
        Display.getDisplay(GameMidlet.instance).setCurrent(this.settingsForm);
    }

    /**
     * Each time is validated on its own. An invalid entry keeps its previous string and values
     * while parseTime reports the error, and the other entry can still be saved. Settings are
     * saved and done flags cleared in either case.
     */
    public void commandAction(Command command, Displayable displayable) {
        if (command == this.saveCommand) {
            try {
                String newOffTime = this.offTimeField.getString().trim();
                if (parseTime(newOffTime, true)) {
                    this.offTime = newOffTime;
                }

                String newOnTime = this.onTimeField.getString().trim();
                if (parseTime(newOnTime, false)) {
                    this.onTime = newOnTime;
                }

                saveSettings();
                resetSchedule();
                Display.getDisplay(GameMidlet.instance).setCurrent(Game.gameCanvas);
                showMessage("Đã lưu: Tắt " + this.offTime + " - Bật " + this.onTime);
                showMenu();
            } catch (Exception ex) {
                Display.getDisplay(GameMidlet.instance).setCurrent(Game.gameCanvas);
                GameState.notifier.show("Lỗi: " + ex.getMessage(), 0);
            }
        }

        if (command == this.cancelCommand) {
            Display.getDisplay(GameMidlet.instance).setCurrent(Game.gameCanvas);
            showMenu();
        }
    }

    /**
     * Needs the split on ':' to give exactly two integers, spaces allowed around each, with hour
     * 0-23 and minute 0-59, then writes them to the off or on fields. For example "7: 05" gives 7
     * and 5, while "24:00" or "7" fails. On failure it shows the message and returns false,
     * leaving the fields untouched.
     */
    private boolean parseTime(String time, boolean isOffTime) {
        try {
            String[] parts = StringUtil.split(time, ':');
            if (parts.length != 2) {
                throw new Exception("Định dạng phải là HH:MM");
            }

            int hour = Integer.parseInt(parts[0].trim());
            int minute = Integer.parseInt(parts[1].trim());

            if (hour < 0 || hour > 23 || minute < 0 || minute > 59) {
                throw new Exception("Giờ phải từ 0-23, phút từ 0-59");
            }

            if (isOffTime) {
                this.offHour = hour;
                this.offMinute = minute;
            } else {
                this.onHour = hour;
                this.onMinute = minute;
            }
            return true;
        } catch (Exception ex) {
            GameState.notifier.show("Lỗi định dạng thời gian: " + ex.getMessage(), 0);
            return false;
        }
    }

    /**
     * Called once from init. When a stored time can't be parsed, its hour and minute keep their
     * previous values, while the text field still holds the stored string.
     */
    private void loadSettings() {
        this.autoOnOffEnabled = Prefs.getBoolean("autoonoff.enabled", false);
        this.offTime = Prefs.getString("autoonoff.offtime", "3:30");
        this.onTime = Prefs.getString("autoonoff.ontime", "5:00");
        parseTime(this.offTime, true);
        parseTime(this.onTime, false);
    }

    private void saveSettings() {
        Prefs.putBoolean("autoonoff.enabled", this.autoOnOffEnabled);
        Prefs.putString("autoonoff.offtime", this.offTime);
        Prefs.putString("autoonoff.ontime", this.onTime);
    }

    /**
     * Saves the settings, then clears the scheduler's tasks, including the OnOffTask that init
     * added.
     */
    public void start() {
        saveSettings();
        this.scheduler.clearTasks();
    }
}

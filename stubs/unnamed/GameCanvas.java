// Stand-in for the game client's canvas: paints the current screen and hands keys and taps to the game thread.
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Hands lcdui events to the game thread: keyPressed queues each key code under a lock and sets
 * Screen.held for game keys, and handleInput, called from the game thread each frame, drains that
 * queue, then handles a finished tap and updates the joystick. Keys and taps go to the first open
 * layer, in order chat box, dialog, menu host and settings panel, and otherwise to the current
 * screen or the map. Pointer callbacks only record the position, the press and release flags and a
 * trail in Screen. updateCursor restarts the target cursor whenever the focused monster or NPC
 * changes. paint draws the current screen, or the world with HUD, timers, bag and joystick, then
 * lays the notifier, panel, menu, dialog and chat over it, printing and swallowing any
 * RuntimeException.
 */
public class GameCanvas extends Canvas {
    /** Frame counter, advanced once per game frame. */
    public static int tick;
    /** True while the chat input has the keys. */
    public boolean inputMode;
    public TargetLock joystick;
    /** The target cursor: flies from the own character to a newly focused monster or NPC. */
    public TargetFollower cursor;
    private Object cursorTarget;
    private final FrameSet cursorFrames = new FrameSet();
    private final Vector keys = new Vector();

    public GameCanvas() {
        setFullScreenMode(true);
        Screen.setSize(getWidth(), getHeight());
        Screen.keyboardVisible = hasPointerEvents();
        GameState.gameMode = hasPointerEvents() ? 1 : 0;
        joystick = new TargetLock();
        cursorFrames.images = new Image[] {Image.createImage(16, 128), Image.createImage(16, 128), Image.createImage(16, 128)};
    }

    /** Per frame on the map: restarts the cursor when the focus changes, then eases it on until it stops. */
    void updateCursor(Player me) {
        Object target = me.focusedMonster != null ? (Object) me.focusedMonster : me.focusedNpc;
        if (target != cursorTarget) {
            cursorTarget = target;
            cursor = new TargetFollower(me, cursorFrames);
            cursor.x = me.x;
            cursor.y = me.y;
            cursor.idleTicks = target == null ? 0 : 40;
        }
        if (cursor == null || cursor.idleTicks == 0) return;
        cursor.update();
        if (cursor.x == 0 && cursor.y == 0) cursor.idleTicks = 0;
        GameState.cursorX = cursor.x - 17;
        GameState.cursorY = cursor.y - 17;
    }

    public void showInput() {
        inputMode = true;
        Screen.resetKeys();
    }

    public void hideInput() {
        inputMode = false;
        Screen.resetKeys();
    }

    /** Drops queued keys, pointer state, open menus and the chat input (before going back to login). */
    public void reset() {
        synchronized (keys) {
            keys.removeAllElements();
        }
        Screen.resetKeys();
        Screen.clearPointer();
        Screen.pointerDown = false;
        Screen.panel.reset();
        Screen.menuHost.open = false;
        Screen.activeDialog = null;
        ChatBox.getInstance().isShown = false;
        BagView.open = false;
        inputMode = false;
    }

    protected void sizeChanged(int w, int h) {
        Screen.setSize(w, h);
        joystick = new TargetLock();
    }

    protected void keyPressed(int keyCode) {
        synchronized (keys) {
            keys.addElement(new Integer(keyCode));
        }
        int game = gameKey(keyCode);
        if (game > 0) Screen.held[game] = true;
    }

    protected void keyReleased(int keyCode) {
        int game = gameKey(keyCode);
        if (game > 0) Screen.held[game] = false;
    }

    protected void pointerPressed(int x, int y) {
        Screen.pointerX = Screen.mouseX = x;
        Screen.pointerY = Screen.mouseY = y;
        Screen.pointerDown = true;
        Screen.pointerPressed = true;
        Screen.pointerReleased = false;
        track(x, y);
    }

    protected void pointerDragged(int x, int y) {
        Screen.pointerX = x;
        Screen.pointerY = y;
        track(x, y);
    }

    protected void pointerReleased(int x, int y) {
        Screen.pointerX = x;
        Screen.pointerY = y;
        Screen.pointerDown = false;
        Screen.pointerReleased = true;
    }

    private static void track(int x, int y) {
        Point[] t = Screen.trail;
        for (int i = 0; i < t.length - 1; i++) t[i] = t[i + 1];
        t[t.length - 1] = new Point(x, y);
    }

    /** Maps a key code to the game's 2/4/6/8/5 direction and fire keys, 0 for other keys and for digits typed as text. */
    int gameKey(int keyCode) {
        if (keyCode >= Canvas.KEY_NUM0 && keyCode <= Canvas.KEY_NUM9) return typing() ? 0 : keyCode - Canvas.KEY_NUM0;
        int action = 0;
        try {
            action = getGameAction(keyCode);
        } catch (IllegalArgumentException e) {
            return 0;
        }
        switch (action) {
            case UP: return 2;
            case DOWN: return 8;
            case LEFT: return 4;
            case RIGHT: return 6;
            case FIRE: return 5;
            default: return 0;
        }
    }

    /** True while text is typed: the chat box is shown or a text field of the current screen is focused. */
    private static boolean typing() {
        TextField f = Screen.currentScreen instanceof BaseScreen ? ((BaseScreen) Screen.currentScreen).focusedField : null;
        return ChatBox.getInstance().isShown || f != null && f.focused;
    }

    /** Runs in the game thread: queued keys, then a finished tap, then the joystick. */
    void handleInput() {
        while (true) {
            Integer key;
            synchronized (keys) {
                if (keys.isEmpty()) break;
                key = (Integer) keys.elementAt(0);
                keys.removeElementAt(0);
            }
            onKey(key.intValue());
        }
        if (Screen.pointerReleased && Screen.pointerPressed) onTap();
        if (Screen.currentScreen instanceof GameState && !inputMode) joystick.update();
    }

    private void onKey(int keyCode) {
        Screen.keyCode = keyCode;
        int game = gameKey(keyCode);
        if (game > 0) Screen.pressed[game] = true;
        ChatBox chat = ChatBox.getInstance();
        if (chat.isShown) {
            chat.onKey(keyCode, game);
        } else if (Screen.activeDialog != null) {
            Screen.activeDialog.onKey(game);
        } else if (Screen.menuHost.open) {
            Screen.menuHost.onKey(game);
        } else if (Screen.panel.isShowing) {
            if (game == 2 || game == 8) {
                Screen.panel.moveSelection(game == 2 ? -1 : 1);
            } else if (game == 5) {
                selectRow(Screen.panel.selectedIndex);
            } else if (keyCode == -7 || game == 4) {
                Screen.panel.reset();
            }
        } else if (Screen.currentScreen instanceof BaseScreen) {
            ((BaseScreen) Screen.currentScreen).onKey(keyCode);
        } else if (Screen.currentScreen instanceof GameState && keyCode == 'i') {
            BagView.open = !BagView.open;
        } else if (Screen.currentScreen instanceof GameState) {
            HudMenu.getInstance().handleKey(keyCode);
        }
    }

    private void onTap() {
        ChatBox chat = ChatBox.getInstance();
        if (chat.isShown) {
            chat.onTap();
        } else if (Screen.activeDialog != null) {
            Screen.activeDialog.onTap();
        } else if (Screen.menuHost.open) {
            Screen.menuHost.onTap();
        } else if (Screen.panel.isShowing) {
            int row = Screen.panel.rowAt(Screen.pointerX, Screen.pointerY);
            if (row < 0) {
                Screen.panel.reset();
            } else if (row == Screen.panel.selectedIndex) {
                selectRow(row);
            } else {
                Screen.panel.selectedIndex = row;
            }
            Screen.clearPointer();
        } else if (Screen.currentScreen instanceof GameState) {
            HudMenu hud = HudMenu.getInstance();
            hud.onAvatarClick();
            if (Screen.pointerPressed) hud.selectTarget();
            if (Screen.pointerPressed) BossAnnouncement.handleBossClick();
            if (Screen.pointerPressed) CpuSpeedToggle.getInstance().toggle();
            if (Screen.pointerPressed) focusAt(Screen.pointerX + GameState.cameraX, Screen.pointerY + GameState.cameraY);
        }
    }

    /** A tap on the map focuses the live monster, character or NPC whose box holds the point (map pixels). */
    private static void focusAt(int x, int y) {
        ItemList[] lists = {GameState.monsters, GameState.characters, GameState.npcs};
        for (int l = 0; l < lists.length; l++) {
            for (int i = 0; i < lists[l].size(); i++) {
                Entity e = (Entity) lists[l].elementAt(i);
                if (!(e instanceof Monster && ((Monster) e).dead)
                        && MathUtil.rectContains(e.x - e.width / 2, e.y - e.height, e.width, e.height, x, y)) {
                    Player.getMe().setFocus(e);
                    Screen.clearPointer();
                    return;
                }
            }
        }
    }

    /** Hands a picked row of the open menu to its SettingsScreen. */
    private static void selectRow(int row) {
        Screen menu = SettingsScreen.getCurrent();
        if (menu instanceof SettingsScreen) ((SettingsScreen) menu).onSelect(row);
    }

    protected void paint(Graphics g) {
        DrawSurface s = new DrawSurface(g);
        try {
            if (Screen.currentScreen instanceof BaseScreen) {
                ((BaseScreen) Screen.currentScreen).draw(s);
            } else if (Screen.currentScreen instanceof GameState) {
                WorldPainter.paint(s);
                HudMenu.getInstance().draw(s);
                WorldPainter.paintTimers(s);
                if (BagView.open) BagView.paint(s);
                if (!inputMode) joystick.render(s);
            }
            s.reset();
            if (Screen.currentScreen instanceof LoginScene || Screen.currentScreen instanceof GameState) GameState.notifier.paint(s);
            if (Screen.panel.isShowing) {
                Screen.panel.paintFrame(s);
                SettingsScreen.renderScreen(s);
                s.reset();
            }
            if (Screen.menuHost.open) Screen.menuHost.paint(s);
            if (Screen.activeDialog != null) Screen.activeDialog.paint(s);
            if (ChatBox.getInstance().isShown) ChatBox.getInstance().paint(s);
        } catch (RuntimeException e) {
            e.printStackTrace();
        }
    }
}

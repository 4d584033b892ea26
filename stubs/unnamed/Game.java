// Stand-in for the game client's main loop: one frame every HudMenu.gameSpeed ms.
package unnamed;

import javax.microedition.lcdui.Display;

import main.GameMidlet;

public class Game extends Screen implements Runnable {
    public static GameData gameData;

    public void run() {
        gameCanvas = new GameCanvas();
        loader = new LoginScene();
        currentScreen = loader;
        Display.getDisplay(GameMidlet.instance).setCurrent(gameCanvas);
        ModManager.registerAll();
        while (AppContext.alive) {
            long start = System.currentTimeMillis();
            try {
                frame();
            } catch (Exception e) {
                e.printStackTrace();
            }
            long sleep = HudMenu.getInstance().gameSpeed - (System.currentTimeMillis() - start);
            try {
                Thread.sleep(sleep > 0 ? sleep : 1);
            } catch (InterruptedException e) {
                return;
            }
        }
    }

    /** One frame: input, the current screen or (on the map) the world and the mod's modules, then a repaint. */
    static void frame() {
        GameCanvas.tick++;
        paused = panel.isShowing || ChatBox.getInstance().isShown || activeDialog != null;
        if (activeDialog != null && activeDialog.until > 0 && System.currentTimeMillis() > activeDialog.until) {
            activeDialog = null;
        }
        gameCanvas.handleInput();
        if (currentScreen instanceof BaseScreen) {
            BaseScreen screen = (BaseScreen) currentScreen;
            screen.onUpdate();
            screen.handleInput();
        } else if (currentScreen instanceof GameState && Player.getMe() != null) {
            Player me = Player.getMe();
            // The direction keys (or the joystick's) walk one step, inside the map.
            int dx = (held[6] ? 1 : 0) - (held[4] ? 1 : 0), dy = (held[8] ? 1 : 0) - (held[2] ? 1 : 0);
            if (dx != 0 || dy != 0) me.moveTarget = new Location(Math.max(0, Math.min(TileMap.pixelWidth(), me.x + dx * me.moveSpeed)),
                    Math.max(0, Math.min(TileMap.pixelHeight(), me.y + dy * me.moveSpeed)));
            gameCanvas.updateCursor(me);
            me.update();
            ModManager.getInstance().updateAll();
        }
        AutoOnOff.getInstance().tick();
        if (pointerReleased) clearPointer();
        gameCanvas.repaint();
    }

    /** Opens the link to the server; LoginScene sends the login once it is up. */
    public static void connect() {
        ConnectionManager.get().connect();
    }
}

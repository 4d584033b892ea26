package main;

import javax.microedition.midlet.MIDlet;

import unnamed.AppContext;
import unnamed.ConnectionManager;
import unnamed.Game;
import unnamed.GameData;
import unnamed.MessageHandler;
import unnamed.TextConstants;

public class GameMidlet extends MIDlet  {
    private static Game gameLoop;
    public static GameMidlet instance;
    private static boolean started;
    public static boolean running;

    public GameMidlet() {
        instance = this;
    }

    protected void destroyApp(boolean unconditional) {
    }

    protected void pauseApp() {
    }

    public void startApp() {
        if (!started) {
            gameLoop = new Game();
            Thread thread = new Thread(gameLoop);
            thread.start();
            ConnectionManager.getPrimary().setHandler(MessageHandler.getInstance());
            ConnectionManager.getSecondary().setHandler(MessageHandler.getInstance());
            ConnectionManager.getSecondary().active = false;
            GameData.init();
            Game.gameData = new GameData();
            AppContext.setMidlet(instance);
            started = true;
        }
    }

    public void exitGame() {
        AppContext.alive = false;
        System.gc();
        notifyDestroyed();
    }

    public static String appTitle = TextConstants.labelFirst;
    public static int buildCode = 33539;
    public static int version = 237;
}

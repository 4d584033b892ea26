package unnamed;

import java.io.IOException;
import java.io.PrintStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Vector;
import java.util.concurrent.Callable;

/**
 * Test helper: one stand-in server and one emulated main.GameMidlet per test JVM, logged in with
 * a stored account. Once on the map the game thread stops and the tests run the frames
 * themselves through Game.frame(), the body of the game loop. Each later start() lays the sample
 * world anew on both sides, as the server does at a login, and closes open menus and dialogs, so
 * every test begins from the same world.
 */
final class GameHarness {
    static GameServer server;
    /** Every request line the server received, in order. */
    static final Vector requests = new Vector();
    private static boolean started;

    static synchronized void start() throws Exception {
        if (started) {
            Vector world = server.login();
            for (int i = 0; i < world.size(); i++) MessageHandler.getInstance().onMessage((String) world.elementAt(i));
            Game.gameCanvas.reset();
            return;
        }
        started = true;
        final ServerSocket listener = new ServerSocket(0, 4, InetAddress.getByName("127.0.0.1"));
        RelayConfig.relays = "127.0.0.1:" + listener.getLocalPort();
        server = new GameServer("stubs/world.txt");
        System.setOut(new PrintStream(System.out, true) {
            public void println(String s) {
                if (s != null && s.startsWith("> ")) requests.addElement(s.substring(2));
                super.println(s);
            }
        });
        Thread serverThread = new Thread() {
            public void run() {
                while (true) {
                    try {
                        Socket s = listener.accept();
                        try {
                            server.serve(s);
                        } catch (IOException e) {
                        }
                        server.close();
                    } catch (IOException e) {
                        return;
                    }
                }
            }
        };
        serverThread.setDaemon(true);
        serverThread.start();

        org.microemu.app.Headless.main(new String[] {"--rms", "memory", "--resizableDevice", "640", "360",
                "--appclassloader", "system", "main.GameMidlet"});
        waitFor("the login screen", () -> Game.loader != null && HudMenu.getInstance().isActive());
        ParamStore.setString("acc", "tester");
        ParamStore.setString("pass", "secret");
        Game.loader.login();
        waitFor("the map screen", () -> Player.getMe() != null && Game.currentScreen instanceof GameState);
        AppContext.alive = false;
        Thread.sleep(300);
    }

    /** A line the server sends unasked (as typed on its console): kept in its world, applied by the client. */
    static void tell(String line) {
        server.keep(line);
        MessageHandler.getInstance().onMessage(line);
    }

    static void frames(int n) {
        for (int i = 0; i < n; i++) Game.frame();
    }

    /** Waits for the next request that starts with the prefix, sent after `from` requests. */
    static String request(int from, String prefix) throws Exception {
        for (int i = 0; i < 100; i++) {
            for (int j = from; j < requests.size(); j++) {
                String r = (String) requests.elementAt(j);
                if (r.startsWith(prefix)) return r;
            }
            Thread.sleep(20);
        }
        return null;
    }

    static void waitFor(String what, Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 200; i++) {
            if (Boolean.TRUE.equals(condition.call())) return;
            Thread.sleep(50);
        }
        throw new AssertionError("timed out waiting for " + what);
    }
}

/*
 * Covers the client's connection layer: the relay link and its cipher, the login screen and its
 * account list, and the AutoOnOff features (auto reconnect, saved zone, scheduled off and on
 * times). Relay tests open their own loopback listeners and swap the relay list into
 * RelayConnection. The AutoOnOff tests reach private fields by reflection to backdate timers and
 * set states, then run single frames through step and read the dialog text or the logged requests.
 * Every test that leaves the map ends with backInGame, so later tests find tester logged in on the
 * map.
 */
package unnamed;

import static org.junit.Assert.*;
import static unnamed.GameHarness.*;

import java.io.DataOutputStream;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.security.MessageDigest;
import java.util.Calendar;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;
import javax.microedition.lcdui.Canvas;

import org.junit.Test;

/** The relay link, the login screen and the accounts, auto reconnect, save zone, auto on/off. */
public class ConnectionTest {
    /** A loopback relay: the stand-in server, or one that sends `message` instead of its random block. */
    static ServerSocket relay(final String message) throws Exception {
        // Port 0 lets the system pick a free port, with a backlog of 4, bound only to loopback.
        final ServerSocket listener = new ServerSocket(0, 4, InetAddress.getByName("127.0.0.1"));
        Thread t = new Thread(() -> {
            try {
                // One thread accepts every connection in turn. Failures while serving are ignored
                // so that accepting goes on; closing the listener makes accept throw, which ends
                // the thread.
                for (Socket s = listener.accept(); true; s = listener.accept()) {
                    if (message == null) {
                        try { new GameServer("stubs/world.txt").serve(s); } catch (Exception e) { }
                        continue;
                    }
                    DataOutputStream out = new DataOutputStream(s.getOutputStream());
                    // A fixed header goes first. Its third byte is 7 plus the UTF-8 byte count of
                    // the message, and writeUTF then adds its own two-byte length before the text.
                    out.write(new byte[] {(byte) 0xE5, 0, (byte) (7 + message.getBytes("UTF-8").length), 'R', 'L', 'Y', 1, 1});
                    out.writeUTF(message);
                }
            } catch (Exception e) {
            }
        });
        // A daemon thread, so a listener that is never closed cannot keep the JVM running.
        t.setDaemon(true);
        t.start();
        return listener;
    }

    /** RelayConnection reads RelayConfig.relays once, into a static final field: swap it for a test. */
    static String setRelayList(String list) throws Exception {
        // Plain reflection cannot write a static final field, so the value is stored through
        // Unsafe at the field's static base and offset. The old value is returned so the caller
        // can put it back.
        Field f = RelayConnection.class.getDeclaredField("relayList");
        f.setAccessible(true);
        Field uf = sun.misc.Unsafe.class.getDeclaredField("theUnsafe");
        uf.setAccessible(true);
        sun.misc.Unsafe u = (sun.misc.Unsafe) uf.get(null);
        String old = (String) f.get(null);
        u.putObject(u.staticFieldBase(f), u.staticFieldOffset(f), list);
        return old;
    }

    @Test
    public void relayLinkTriesTheRememberedRelayFirstAndCiphersEveryLine() throws Exception {
        start();
        // silent is never accepted: the connection completes through the backlog but nothing is
        // ever sent, so the client has to time out on it.
        ServerSocket silent = new ServerSocket(0, 4, InetAddress.getByName("127.0.0.1")), good = relay(null);
        String old = setRelayList("127.0.0.1:" + silent.getLocalPort() + ",127.0.0.1:" + good.getLocalPort());
        try {
            // Record 1 first points at index 0, the silent relay. After the connection it holds 1,
            // the position of the relay that answered.
            ParamStore.setBytes("NRrelay1", new byte[] {0}); // record 1: the remembered relay
            long start = System.currentTimeMillis();
            RelayConnection link = RelayConnection.connect("127.0.0.1", good.getLocalPort());
            long waited = System.currentTimeMillis() - start;
            // Allows 10 to 13 s for the client to give up on the silent relay and move on to the
            // next one in the list.
            assertTrue("the silent relay is dropped after 10 s: " + waited, waited >= 10000 && waited < 13000);
            assertEquals(1, ParamStore.getBytes("NRrelay1")[0]);
            int from = requests.size();
            byte[] req = "sendLogin ann pw 1.0.4 1\n".getBytes("UTF-8");
            // Every outgoing byte is XORed with the send stream ciphers[0], and replies are undone
            // with ciphers[1] until a newline.
            for (int i = 0; i < req.length; i++) req[i] = link.ciphers[0].xorByte(req[i]);
            link.output.write(req);
            assertEquals("sendLogin ann pw 1.0.4 1", request(from, "sendLogin ann"));
            StringBuffer answer = new StringBuffer();
            for (int b; (b = link.ciphers[1].xorByte(link.input.readByte())) != '\n';) answer.append((char) b);
            assertEquals("mapname 4 B", answer.substring(0, 11));
            link.closeStreams();
            start = System.currentTimeMillis();
            RelayConnection.connect("127.0.0.1", good.getLocalPort()).closeStreams();
            // The second connection starts with the remembered relay and so finishes in under 3 s.
            assertTrue("the remembered relay goes first", System.currentTimeMillis() - start < 3000);
        } finally {
            setRelayList(old);
            silent.close();
            good.close();
        }
    }

    @Test
    public void cipherKeysAreSha256OfTagAndBlocksRc4Drops3072BytesAndARelayMessageIsKept() throws Exception {
        start();
        ServerSocket busy = relay("Máy chủ bảo trì");
        RelayConnection link = RelayConnection.connect("127.0.0.1", busy.getLocalPort());
        // When the relay sends a message in place of its usual block, no ciphers are made and the
        // text is kept as serverMessage.
        assertNull(link.ciphers);
        assertEquals("Máy chủ bảo trì", link.serverMessage);
        link.closeStreams();
        busy.close();
        MessageDigest md = MessageDigest.getInstance("SHA-256");
        // SHA-256 of "abc" is the standard test vector. The 56-byte string pads into a second
        // block, so it checks the multi-block path against MessageDigest.
        assertEquals("ba7816bf8f01cfea414140de5dae2223b00361a396177a9cb410ff61f20015ad",
                new BigInteger(1, SessionCipher.sha256("abc".getBytes())).toString(16));
        byte[] twoBlocks = "abcdbcdecdefdefgefghfghighijhijkijkljklmklmnlmnomnopnopq".getBytes();
        assertArrayEquals(md.digest(twoBlocks), SessionCipher.sha256(twoBlocks));
        byte[] a = SessionCipher.randomKey(), b = SessionCipher.randomKey();
        SessionCipher[] c = SessionCipher.createCiphers(a, b);
        for (int k = 0; k < 2; k++) {
            // Rebuilds each key by hand in a 35-byte packet: byte 0 is 'C' for k 0 and 'S' for k
            // 1, byte 2 is 1, bytes 3 to 18 hold a and bytes 19 to 34 hold b. RC4 is keyed with
            // the packet's SHA-256. The first 3072 stream bytes are thrown away, and the next 64
            // must equal xorByte(0), since x XOR 0 returns the stream byte itself.
            byte[] packet = new byte[35];
            packet[0] = (byte) "CS".charAt(k);
            packet[2] = 1;
            System.arraycopy(a, 0, packet, 3, 16);
            System.arraycopy(b, 0, packet, 19, 16);
            Cipher rc4 = Cipher.getInstance("ARCFOUR");
            rc4.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(md.digest(packet), "ARCFOUR"));
            byte[] stream = rc4.doFinal(new byte[3072 + 64]);
            for (int i = 0; i < 64; i++) assertEquals(stream[3072 + i], c[k].xorByte((byte) 0));
        }
    }

    static Field field(Class c, String name) throws Exception {
        Field f = c.getDeclaredField(name);
        f.setAccessible(true);
        return f;
    }

    static Field af(String name) throws Exception {
        return field(AutoOnOff.class, name);
    }

    static void onMap() throws Exception {
        waitFor("the map", () -> Game.currentScreen instanceof GameState);
    }

    static void type(String field, String text) throws Exception {
        ((TextField) field(AccountScreen.class, field).get(AccountScreen.getInstance())).setText(text);
    }

    static void key(int code) {
        Game.gameCanvas.keyPressed(code);
        Game.gameCanvas.keyReleased(code);
        frames(1);
    }

    /** Reconnect off, nothing open, logged in as tester on the map. */
    static void backInGame() throws Exception {
        // Reconnect is switched off first so it cannot act while the link is being checked. A new
        // login happens only if the game is off the map or not connected.
        AutoOnOff.getInstance().autoReconnect = false;
        Game.gameCanvas.reset();
        ParamStore.setString("acc", "tester");
        ParamStore.setString("pass", "secret");
        if (!(Game.currentScreen instanceof GameState) || !ConnectionManager.get().isConnected()) {
            Game.loader.login();
            onMap();
        }
    }

    @Test
    public void loginScreenLogsInWithTheStoredAccountOrAListedOneAndSavesIt() throws Exception {
        start();
        try {
            // Replaces the stored account list with a single zero byte before tester is saved.
            ParamStore.setBytes("accList_2HT", new byte[] {0});
            AccountScreen.saveAccount("tester", "secret");
            ParamStore.setString("acc", "carol");
            ParamStore.setString("pass", "pw3");
            Game.loader.onClose();
            int from = requests.size();
            Game.loader.leftButton.perform(); // "Đăng nhập"
            // The stored account carol is used. The painted list then shows carol marked as in
            // use, so logging in also saved it.
            assertEquals("sendLogin carol pw3 1.0.4 1", request(from, "sendLogin"));
            onMap();

            Game.loader.rightButton.perform(); // "Tài khoản"
            assertEquals("[Quản lí tài khoản, tester, carol, Đang dùng, + Thêm tài khoản, Chọn, Quay lại]",
                    GameStartTest.paintedText().toString());
            from = requests.size();
            // Key 2 moves up to tester, the left soft key -6 opens the options, and key 5 picks
            // the first one, which logs in and stores tester as acc.
            key(Canvas.KEY_NUM2); // up to tester
            key(-6); // "Chọn": Đăng nhập, Sửa, Xóa
            key(Canvas.KEY_NUM5);
            assertEquals("sendLogin tester secret 1.0.4 1", request(from, "sendLogin"));
            onMap();
            assertEquals("tester", ParamStore.getString("acc"));
        } finally {
            backInGame();
        }
    }

    @Test
    public void accountListAddsEditsDeletesWithConfirmationAndKeepsTen() throws Exception {
        start();
        AccountScreen s = AccountScreen.getInstance();
        try {
            ParamStore.setBytes("accList_2HT", new byte[] {0});
            Game.loader.rightButton.perform();
            key(Canvas.KEY_NUM8); // "+ Thêm tài khoản"
            s.leftButton.perform();
            // Saving with empty fields shows the missing account message first; once a name is
            // typed, it shows the missing password message.
            s.leftButton.perform(); // "Lưu"
            assertEquals("Bạn chưa nhập tài khoản", Game.activeDialog.text);
            type("usernameField", "bob");
            s.leftButton.perform();
            assertEquals("Bạn chưa nhập mật khẩu", Game.activeDialog.text);
            Game.activeDialog = null;
            type("passwordField", " pw ");
            s.leftButton.perform();
            s.leftButton.perform(); // bob: Đăng nhập, Sửa, Xóa
            key(Canvas.KEY_NUM8);
            key(Canvas.KEY_NUM5); // "Sửa"
            type("usernameField", "rob");
            s.leftButton.perform();
            assertEquals("[Quản lí tài khoản, tester, Đang dùng, rob, + Thêm tài khoản, Chọn, Quay lại]",
                    GameStartTest.paintedText().toString());
            for (int i = 0; i < 2; i++) {
                s.leftButton.perform();
                Screen.menuHost.selected = 2; // "Xóa"
                key(Canvas.KEY_NUM5);
                assertEquals("Xóa tài khoản rob khỏi danh sách?", Game.activeDialog.text);
                // Selection 1 cancels on the first pass, so rob stays; selection 0 confirms on the
                // second pass and removes it.
                Game.activeDialog.selected = 1 - i; // "Hủy", then "Đồng ý"
                key(Canvas.KEY_NUM5);
                assertEquals(i == 0, GameStartTest.paintedText().contains("rob"));
            }
            // Eleven saves, a0 to a10, leave only the ten most recent, a1 to a10; a0 and tester
            // drop off.
            for (int i = 0; i <= 10; i++) AccountScreen.saveAccount("a" + i, "p");
            s.open();
            assertEquals("[Quản lí tài khoản, a1, a2, a3, a4, a5, a6, a7, a8, a9, a10, Chọn, Quay lại]",
                    GameStartTest.paintedText().toString());
        } finally {
            ParamStore.setBytes("accList_2HT", new byte[] {0});
            AccountScreen.saveAccount("tester", "secret");
            Game.currentScreen = GameState.getInstance();
            backInGame();
        }
    }

    static void step(AutoOnOff a) throws Exception {
        // Clears lastActionTime before the single frame, so each step does one AutoOnOff action.
        af("lastActionTime").setLong(a, 0);
        frames(1);
    }

    static void setState(AutoOnOff a, int state, long sinceMillis) throws Exception {
        // Backdates stateStartTime by sinceMillis, so a state appears to have lasted that long
        // without any waiting.
        af("state").setInt(a, state);
        af("stateStartTime").setLong(a, Clock.now() - sinceMillis);
    }

    @Test
    public void autoReconnectWaitsConnectsAndLogsInAgainAfterADrop() throws Exception {
        start();
        AutoOnOff a = AutoOnOff.getInstance();
        try {
            HudMenu.getInstance().onMenuItem(10, null); // "Thêm": Menu Pro
            HudMenu.getInstance().onMenuItem(20, null); // "Login"
            key(Canvas.KEY_NUM8);
            key(Canvas.KEY_NUM5); // "Tự kết nối lại"
            assertTrue(a.autoReconnect);
            int from = requests.size();
            ConnectionManager.get().disconnect();
            waitFor("the drop", () -> Game.currentScreen == null);
            step(a);
            // Right after the drop the wait is 30 s. With 20000 ms backdated the dialog shows 30 -
            // 20 = 10 s, and with 30000 ms the next steps connect.
            assertEquals("Đang thử kết nối lại sau 30s!", Game.activeDialog.text);
            setState(a, 1, 20000);
            step(a);
            assertEquals("Thử kết nối lại sau 10s!", Game.activeDialog.text);
            setState(a, 1, 30000);
            step(a);
            step(a);
            waitFor("the link", () -> ConnectionManager.get().isConnected());
            step(a);
            assertEquals("Kết nối thành công!", Game.activeDialog.text);
            step(a);
            // After the link is back, a keep-alive goes out and the stored account logs in,
            // returning the state to 0.
            assertEquals("sendKeepAlive", request(from, "sendKeepAlive"));
            assertEquals("sendLogin tester secret 1.0.4 1", request(from, "sendLogin"));
            onMap();
            assertEquals(0, af("state").getInt(a));
        } finally {
            backInGame();
        }
    }

    @Test
    public void eachReconnectStateMovesOnAndTheLoginScreenLogsInAtMostEvery30s() throws Exception {
        start();
        AutoOnOff a = AutoOnOff.getInstance();
        Field state = af("state");
        try {
            a.autoReconnect = true;
            // In state 1, with the map screen showing, a step goes straight back to idle (0).
            setState(a, 1, 0);
            step(a);
            assertEquals("back on the map: idle", 0, state.getInt(a));
            Game.currentScreen = null;
            setState(a, 2, 0);
            // State 2 with the link still up drops it and goes to state 1 with a 1 s retry.
            step(a); // still connected: drop the link, retry soon
            assertEquals(1, state.getInt(a));
            waitFor("the drop", () -> !ConnectionManager.get().isConnected());
            step(a);
            assertEquals("Thử kết nối lại sau 1s!", Game.activeDialog.text);
            // State 3 held for 15001 ms, just past 15 s, reports a timeout; state 4 reports a lost
            // link.
            setState(a, 3, 15001);
            step(a);
            assertEquals("Hết thời gian chờ kết nối, thử lại...", Game.activeDialog.text);
            setState(a, 4, 0);
            step(a);
            assertEquals("Mất kết nối thử lại!", Game.activeDialog.text);

            Game.currentScreen = Game.loader;
            setState(a, 0, 0);
            int from = requests.size();
            // On the login screen, no login is sent while nextLoginTime is still ahead. At 0 it
            // logs in and pushes nextLoginTime about 30 s out; the check allows 1 s of slack.
            a.nextLoginTime = Clock.now() + 1000;
            step(a);
            Thread.sleep(300);
            assertEquals(from, requests.size());
            a.nextLoginTime = 0;
            step(a);
            assertEquals("sendLogin tester secret 1.0.4 1", request(from, "sendLogin"));
            assertTrue(a.nextLoginTime >= Clock.now() + 29000);
            onMap();
        } finally {
            state.setInt(a, 0);
            backInGame();
        }
    }

    @Test
    public void saveZoneSelectsTheSavedZoneAgainAtMostEvery2sOnTheSavedMap() throws Exception {
        start();
        AutoOnOff a = AutoOnOff.getInstance();
        Field last = af("lastZoneCheck");
        int map = TileMap.mapId, zone = TileMap.zoneId;
        try {
            MessageHandler.getInstance().onMessage("zone 3");
            // Saves zone 3 from the menu. A move to zone 5 then brings a changeZone 3 request once
            // lastZoneCheck is cleared.
            a.onMenuItem(2, null); // "Lưu khu hiện tại"
            MessageHandler.getInstance().onMessage("zone 5");
            last.setLong(a, 0);
            int from = requests.size();
            frames(1);
            assertEquals("changeZone 3", request(from, "changeZone"));
            waitFor("zone 3", () -> TileMap.zoneId == 3);
            MessageHandler.getInstance().onMessage("zone 5");
            from = requests.size();
            // Two frames that must send nothing: one within 2 s of the last check, and one on
            // another map after the check time is cleared.
            frames(1); // within 2 s
            TileMap.mapId = map + 1;
            last.setLong(a, 0);
            frames(1); // on another map
            Thread.sleep(300);
            assertEquals(from, requests.size());
        } finally {
            TileMap.mapId = map;
            TileMap.zoneId = zone;
            a.saveZone = false;
            backInGame();
        }
    }

    static void setTimes(AutoOnOff a, String off, String on) {
        // Menu item 4 opens the LCDUI form. The fields are filled and the save command fires as if
        // it were chosen.
        a.onMenuItem(4, null); // "Time": the LCDUI form
        a.offTimeField.setString(off);
        a.onTimeField.setString(on);
        a.commandAction(a.saveCommand, a.settingsForm);
    }

    /** Makes the schedule task (checked every 10 s) due on the next frame. */
    static void scheduleDue(AutoOnOff a) throws Exception {
        // Zeroes the first scheduled task's last run time so it runs on the very next frame rather
        // than up to 10 s later.
        ObjectList tasks = (ObjectList) field(TaskScheduler.class, "tasks").get(af("scheduler").get(a));
        field(TimedTask.class, "lastRunMillis").setLong(tasks.get(0), 0);
    }

    @Test
    public void autoOnOffDisconnectsAtTheOffTimeAndLogsInAgainAtTheOnTime() throws Exception {
        start();
        AutoOnOff a = AutoOnOff.getInstance();
        try {
            // Waits past the minute boundary when close to it, so the now string still matches
            // when the task runs; for example, at 12:34:57 it waits until about 12:35:03.
            if (Calendar.getInstance().get(Calendar.SECOND) > 55) Thread.sleep(6000);
            Calendar c = Calendar.getInstance();
            String now = String.format("%d:%02d", c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE));
            // other is the next full hour, and %24 wraps 23 to 0:00.
            String other = (c.get(Calendar.HOUR_OF_DAY) + 1) % 24 + ":00";
            a.autoReconnect = true;
            if (!a.autoOnOffEnabled) a.onMenuItem(3, null); // "Auto OnOFF"
            setTimes(a, now, other);
            scheduleDue(a);
            frames(1);
            // At the off time, reconnect is switched off, the login screen is shown and the link
            // drops. Swapping the times then turns reconnect on and logs in.
            assertFalse(a.autoReconnect);
            assertSame(Game.loader, Game.currentScreen);
            waitFor("the drop", () -> !ConnectionManager.get().isConnected());

            int from = requests.size();
            setTimes(a, other, now);
            scheduleDue(a);
            frames(1);
            assertTrue(a.autoReconnect);
            assertEquals("sendLogin tester secret 1.0.4 1", request(from, "sendLogin"));
            onMap();
        } finally {
            if (a.autoOnOffEnabled) a.onMenuItem(3, null);
            backInGame();
        }
    }

    @Test
    public void onOffTimesAcceptHMmAndHhMmInRangeAndAreReadBack() throws Exception {
        start();
        AutoOnOff a = AutoOnOff.getInstance();
        try {
            // "7:05" is read as hour 7 and minute 5, so a one-digit hour is accepted.
            setTimes(a, "7:05", "23:59");
            assertEquals(7, af("offHour").getInt(a));
            assertEquals(5, af("offMinute").getInt(a));
            String[] bad = {"24:00", "Giờ phải từ 0-23, phút từ 0-59", "12:60", "Giờ phải từ 0-23, phút từ 0-59",
                    "1230", "Định dạng phải là HH:MM"};
            // "24:00" and "12:60" fail the range check, and "1230" fails the format check. Each
            // logs an error on the second-to-last line and then a save line: the bad off time is
            // not kept, while the on time 0:00 is.
            for (int i = 0; i < bad.length; i += 2) {
                setTimes(a, bad[i], "0:00");
                java.util.Vector log = GameState.notifier.lines;
                assertEquals("Lỗi định dạng thời gian: " + bad[i + 1], log.elementAt(log.size() - 2));
                assertEquals("Đã lưu: Tắt 7:05 - Bật 0:00", log.lastElement());
            }
            Constructor<AutoOnOff> make = AutoOnOff.class.getDeclaredConstructor();
            make.setAccessible(true);
            // A fresh instance made through the private constructor reads the saved times back,
            // proving they were stored and not just held in the instance.
            AutoOnOff read = make.newInstance();
            assertEquals("7:05", af("offTime").get(read));
            assertEquals(7, af("offHour").getInt(read));
            assertEquals(0, af("onHour").getInt(read));
        } finally {
            // Puts the times back to 3:30 and 5:00, so later tests start with the same schedule.
            setTimes(a, "3:30", "5:00");
            backInGame();
        }
    }
}

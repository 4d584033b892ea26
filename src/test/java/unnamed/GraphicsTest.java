/*
 * Exercises drawing and input after GameHarness.start: low-graphics mode (GraphicsReducer and
 * HudMenu item 35) compared with normal painting, option-text building, the on-screen joystick's
 * direction keys, the target cursor's easing, countdown timers fed through MessageHandler, and
 * GameActions' request helpers. Frames are captured with HudTest.Frame, which paints
 * Game.gameCanvas and records its texts, rectangles and sprite rows. GameHarness.requests records
 * what is sent, and assertions search it from an index saved beforehand. All tests share static
 * game state, so they put back what they changed (focus, positions, timers, stored flags).
 */
package unnamed;

import static org.junit.Assert.*;

import org.junit.Test;

/** Low graphics, the joystick, the target cursor, effect timers, GameActions' helpers. */
public class GraphicsTest {
    @Test
    public void lowGraphicsSettingPaintsTheWorldThroughTheHooks() throws Exception {
        GameHarness.start();
        HudMenu h = HudMenu.getInstance();
        Player me = Player.getMe();
        // The stored flag starts at 0, so switching the mode off later must leave Game.lowGraphics
        // false.
        ParamStore.saveInt("lowGraphic", 0);
        HotkeyTest.press('i');
        // This first selection of item 35 turns reduced graphics on, as the later check on
        // Game.lowGraphics and mod_reduceGraphics confirms. The second selection turns it off.
        h.onMenuItem(35, null);
        // A move target 50 px to the right gives the orange 20x20 cursor box checked below. Its
        // left edge sits at x + 50 - 10 = x + 40 and its top at y - 10, both minus the camera. For
        // example, with me.x 300 and cameraX 0 the box starts at 340.
        me.moveTarget = new Location(me.x + 50, me.y);
        HudTest.Frame low = new HudTest.Frame();
        // With column 0 in view, its tile is filled on its own row (the ground, row 14, at y 332).
        me.x -= 400;
        GameState.updateCamera(me);
        boolean edge = new HudTest.Frame().rects.contains("fill 0 332 24 24");
        me.x += 400;
        // The camera is recomputed after restoring x, so the next frames paint the usual view.
        GameState.updateCamera(me);
        boolean on = Game.lowGraphics && ParamStore.loadInt("mod_reduceGraphics") == 1;
        h.onMenuItem(35, null);
        HudTest.Frame normal = new HudTest.Frame();
        me.moveTarget = null;
        HotkeyTest.press('i');
        // A second 'i' closes the bag, so no item name may remain on screen.
        boolean shut = !new HudTest.Frame().has("Vé");
        assertTrue(edge && on && !Game.lowGraphics && ParamStore.loadInt("mod_reduceGraphics") == 0);
        // Quantity labels, clan brackets, the HP text and the orange move cursor replace the normal painting.
        String[] reduced = {"3", "[", "12,000", "8,000"};
        // Each label must appear in the low-graphics frame and be absent from the normal one.
        for (int i = 0; i < reduced.length; i++) assertTrue(reduced[i], low.texts.contains(reduced[i]) && !normal.texts.contains(reduced[i]));
        assertTrue(normal.has("HP 12.000 MP 8.000") && !low.has("HP 12.000 MP 8.000") && normal.has("Ông Lão") && !low.has("Ông Lão"));
        // The bag ('i') lists its items; low graphics adds the world's "Áo vải" option text.
        assertTrue(shut && low.has("Vé") && normal.has("Vé") && low.has("10%HP, 5%EXP") && !normal.has("10%HP, 5%EXP"));
        // The expected string is built the same way Frame.drawRect formats it: hex colour, then x,
        // y, width and height.
        assertTrue(low.rects.contains("ffa500 " + (me.x + 40 - GameState.cameraX) + " " + (me.y - 10 - GameState.cameraY) + " 20 20"));
        // Turning off restores the stored flag; loading a stored "on" forces it.
        ParamStore.saveInt("lowGraphic", 1);
        GraphicsReducer.setEnabled(true);
        GraphicsReducer.setEnabled(false);
        boolean restored = Game.lowGraphics;
        Game.lowGraphics = false;
        ParamStore.saveInt("mod_reduceGraphics", 1);
        // Game.lowGraphics was cleared first, so only loadSetting can make it true again.
        GraphicsReducer.loadSetting();
        assertTrue(restored && GraphicsReducer.isEnabled() && Game.lowGraphics);
        // Both switches go back to off so that later tests paint normally.
        ParamStore.saveInt("lowGraphic", 0);
        GraphicsReducer.setEnabled(false);
    }

    @Test
    public void skillOptionText() {
        GraphicsReducer r = GraphicsReducer.getInstance();
        // Both items share the same three options, and their two texts are joined, so one equality
        // covers both templates at once.
        Item item = new Item(new ItemTemplate(1, "Áo", 0, 0, 0), 0, 1), five = new Item(new ItemTemplate(2, "", 5, 0, 0), 0, 1);
        item.options = five.options = new ItemOption[] {new ItemOption(77, "", 10), new ItemOption(47, "", 3), new ItemOption(101, "", 5)};
        // Options 77 and 101 produce the "%HP" and "%EXP" parts from their values 10 and 5.
        assertEquals("10%HP, 5%EXP", r.buildOptionText(item) + r.buildOptionText(five));
        item.options = new ItemOption[] {new ItemOption(78, "", 10)};
        // A lone option 78 yields the empty string.
        assertEquals("", r.buildOptionText(item));
    }

    /** Drags the joystick from (100,300) by dx, then dy, and returns the direction keys it holds. */
    static String drag(int dx, int dy) {
        GameCanvas c = Game.gameCanvas;
        c.pointerPressed(100, 300);
        c.pointerDragged(100 + dx, 300);
        // The drag goes horizontal first, then vertical, so the final offset from the press point
        // is exactly (dx, dy).
        c.pointerDragged(100 + dx, 300 + dy);
        // update turns the drag into held direction keys in Screen.held. It must run before they
        // are read.
        c.joystick.update();
        String keys = "";
        // Keys 2, 4, 6 and 8 are checked in ascending order, so a diagonal such as right-and-down
        // comes out as "68", never "86".
        for (int k = 2; k <= 8; k += 2) if (Screen.held[k]) keys += k;
        c.pointerReleased(100 + dx, 300 + dy);
        c.joystick.update();
        // Releasing, updating again and clearing the pointer leave no key held, so the next drag
        // starts from rest.
        Screen.clearPointer();
        return keys;
    }

    @Test
    public void joystickDragWalksAndReleaseResetsIt() throws Exception {
        GameHarness.start();
        Player me = Player.getMe();
        GameCanvas c = Game.gameCanvas;
        me.resetTargets();
        int x = me.x, n = GameHarness.requests.size();
        c.pointerPressed(100, 300);
        c.pointerDragged(120, 300);
        c.pointerDragged(140, 300);
        GameHarness.frames(1);
        // One frame of a 40 px rightward drag locks the joystick and moves the character by
        // exactly one moveSpeed step.
        assertTrue(c.joystick.isLocked() && x + me.moveSpeed == me.x);
        // curX, declared in TargetLock, reads 128 while the drag holds it and returns to 45 once
        // the pointer is released.
        assertEquals(128, HudTest.field(c.joystick, TargetLock.class, "curX", null));
        assertNotNull(GameHarness.request(n, "sendPosition " + me.x + " "));
        c.pointerReleased(140, 300);
        GameHarness.frames(1);
        assertFalse(c.joystick.isLocked() || Screen.held[6]);
        assertEquals(45, HudTest.field(c.joystick, TargetLock.class, "curX", null));
        // The angle-to-key table (y grows downward).
        String[] keys = {drag(30, 0), drag(20, 24), drag(35, 20), drag(0, 30), drag(-10, 24), drag(-30, 0), drag(-10, -10), drag(0, -30), drag(20, -20)};
        assertArrayEquals(new String[] {"6", "68", "68", "8", "48", "4", "24", "2", "26"}, keys);
    }

    @Test
    public void cursorEasesToTheFocusedMonsterAndStops() throws Exception {
        GameHarness.start();
        Player me = Player.getMe();
        Monster bear = (Monster) GameState.monsters.elementAt(3);
        me.setFocus(bear);
        GameHarness.frames(1);
        TargetFollower cursor = Game.gameCanvas.cursor;
        // After a single frame the cursor lies strictly between the character and the focused
        // monster, so it eases rather than jumping.
        assertTrue(cursor.x > me.x && cursor.x < bear.x);
        // Frame 0 of the cursor sprite is drawn while it moves right.
        assertEquals(0, new HudTest.Frame().frames.lastElement());
        int x = 0, i = 0;
        // Frames run until idleTicks reaches 0, capped at 40. The assertion then requires fewer
        // than 20 frames and a last position within 20 px of the monster.
        for (; i < 40 && cursor.idleTicks > 0; i++) {
            x = cursor.x;
            GameHarness.frames(1);
        }
        assertTrue(i + " " + x, i < 20 && bear.x - x < 20);
        // Toward the left it draws frame 2; when its time runs out it stops short of the target.
        me.setFocus(GameState.monsters.elementAt(0));
        GameHarness.frames(1);
        cursor = Game.gameCanvas.cursor;
        assertEquals(2, new HudTest.Frame().frames.lastElement());
        // Setting idleTicks to 1 makes the next frame the cursor's last.
        cursor.idleTicks = 1;
        GameHarness.frames(1);
        me.resetTargets();
        assertTrue(cursor.idleTicks == 0 && cursor.x == 0);
    }

    @Test
    public void effectTimersCountDownDrawAndLeave() throws Exception {
        GameHarness.start();
        // Each timer line gives a type, a time and a label. From the checks: 2 counts down and
        // vanishes, -1 stays and shows "Mãi ,", 600 shows as 10 minutes ("Dài 10'"), and type 14
        // is not drawn.
        String[] lines = {"ntimer 9 2 Nhanh", "ntimer 10 -1 Mãi", "ntimer 11 600 Dài", "ntimer 14 100 Thanh", "timer 77 2"};
        for (int i = 0; i < lines.length; i++) MessageHandler.getInstance().onMessage(lines[i]);
        HudTest.Frame first = new HudTest.Frame(), second = null;
        for (int i = 0; i < 2; i++) {
            // Zeroing lastTick on every timer makes its next countdown step due on the coming
            // frame, so two frames take the 2-second timers to zero without waiting.
            for (int j = 0; j < GameState.namedTimers.size(); j++) HudTest.field(GameState.namedTimers.elementAt(j), CountdownTimer.class, "lastTick", new Long(0));
            HudTest.field(CountdownTimer.findTimer(77), CountdownTimer.class, "lastTick", new Long(0));
            GameHarness.frames(1);
            if (i == 0) second = new HudTest.Frame();
        }
        boolean gone = !CountdownTimer.hasNamedTimer(9) && !CountdownTimer.hasTimer(77), kept = CountdownTimer.hasNamedTimer(10);
        // The named timers of types 10 to 14 are removed so later tests draw none. Type 9 is
        // already gone.
        for (int type = 10; type <= 14; type++) GameState.namedTimers.removeElement(CountdownTimer.findNamedTimer(type));
        assertTrue(first.has("Nhanh 2") && first.has("Mãi ,") && first.has("Dài 10'") && !first.has("Thanh") && second.has("Nhanh 1"));
        assertTrue(gone && kept);
    }

    @Test
    public void gameActionsHelpers() throws Exception {
        GameHarness.start();
        Player me = Player.getMe();
        int n = GameHarness.requests.size();
        GameActions.selectMobById(2);
        Monster wolf = me.focusedMonster;
        assertEquals(2, wolf.id);
        // Selecting monster 2 focuses it and sends a position 3 px above it.
        assertNotNull(GameHarness.request(n, "sendPosition " + wolf.x + " " + (wolf.y - 3)));
        GameActions.sendPacket(wolf);
        assertNotNull(GameHarness.request(n, "sendEntity " + wolf.x + " " + wolf.y));
        Player.loginBlocked = DialogManager.dialogOpen = true;
        // With both flags set, cancelAction must send "refresh" and clear both.
        GameActions.cancelAction();
        assertNotNull(GameHarness.request(n, "refresh"));
        assertFalse(Player.loginBlocked || DialogManager.dialogOpen);
        // A position answer moves the character that asked for it.
        PendingAction move = new PendingAction();
        move.type = move.playerId = 2001;
        move.newValue = 300;
        Player hung = GameState.findPlayerById(2001);
        hung.moveRequested = true;
        PendingAction.pending.addElement(move);
        // The pending move carries the answer for character 2001. Processing it sets that
        // character's y to newValue 300, clears moveRequested and empties the pending list.
        GameActions.processPending(move);
        int y = hung.y;
        // The character is put back at y 336 so later tests find it where they expect.
        hung.y = 336;
        me.resetTargets();
        assertTrue(PendingAction.pending.isEmpty() && !hung.moveRequested && y == 300);
    }
}

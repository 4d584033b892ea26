/*
 * Drives HudMenu's one-letter hotkeys through the real canvas. press clears the panel, dialog and
 * chat box so the key reaches the map screen, sends press and release, and runs a frame. It
 * returns the request count from before the key, so GameHarness.request searches only what the key
 * caused. Tests read the outcome from the notifier's last line, from the bag slot named in a
 * sendItemUse request, or from a flag field that changes only when the server answers, which they
 * wait for with GameHarness.waitFor. Changes to the bag or focus are undone in finally blocks.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import org.junit.Test;

/** The hotkeys of HudMenu.handleKey, pressed on the canvas in the map screen. */
public class HotkeyTest {
    /** Presses the key on the canvas and runs the frame that hands it to handleKey. */
    static int press(char key) throws Exception {
        Screen.panel.reset();
        Screen.activeDialog = null;
        ChatBox.getInstance().isShown = false;
        int from = GameHarness.requests.size();
        Game.gameCanvas.keyPressed(key);
        Game.gameCanvas.keyReleased(key);
        GameHarness.frames(1);
        return from;
    }

    static Object lastNotice() {
        return GameState.notifier.lines.lastElement();
    }

    static int slotOf(int id) {
        Item[] bag = Player.getMe().items;
        // Returns the first bag index holding the item id, skipping empty slots, or -1 when none
        // matches.
        for (int i = 0; i < bag.length; i++) if (bag[i] != null && bag[i].info.id == id) return i;
        return -1;
    }

    @Test
    public void autoAttackKeyTogglesAndSaysSo() throws Exception {
        GameHarness.start();
        boolean was = AutoSkill.getInstance().autoAttack;
        press('a');
        assertEquals(!was, AutoSkill.getInstance().autoAttack);
        assertEquals("Tự Đánh: " + (was ? "Tắt" : "Bật"), lastNotice());
        press('a');
        assertEquals(was, AutoSkill.getInstance().autoAttack);
        assertEquals("Tự Đánh: " + (was ? "Bật" : "Tắt"), lastNotice());
    }

    @Test
    public void ticketEarringAndCapsuleKeysUseTheBagItemOrSayNoneIsFound() throws Exception {
        GameHarness.start();
        int ticket = slotOf(521), earring = slotOf(454), capsule = slotOf(193);
        // The keys 'u', 'e' and 'k' each send a use request naming the slot found for items 521,
        // 454 and 193 respectively.
        assertNotNull(GameHarness.request(press('u'), "sendItemUse 0 1 " + ticket + " -1"));
        assertNotNull(GameHarness.request(press('e'), "sendItemUse 0 1 " + earring + " -1"));
        assertNotNull(GameHarness.request(press('k'), "sendItemUse 0 1 " + capsule + " -1"));
        Item[] bag = Player.getMe().items;
        // The bag is narrowed to the ticket alone, so the earring and capsule searches find
        // nothing and only a notice is shown.
        Player.getMe().items = new Item[] {bag[ticket]};
        try {
            press('e');
            assertEquals("Không tìm thấy bông tai", lastNotice());
            press('k');
            assertEquals("Không tìm thấy capsule", lastNotice());
        } finally {
            Player.getMe().items = bag;
        }
    }

    @Test
    public void flagKeyAsksForTheBlackFlagWhenNoneIsUpAndOffOtherwise() throws Exception {
        GameHarness.start();
        Player me = Player.getMe();
        // With no flag up, 'f' requests flag 8. The field changes only when the answer arrives,
        // hence the wait before the second press asks for flag 0.
        assertNotNull(GameHarness.request(press('f'), "changeFlag 1 8"));
        assertEquals("Đã gửi yêu cầu bật cờ đen", lastNotice());
        GameHarness.waitFor("the black flag", () -> me.flagType == 8);
        assertNotNull(GameHarness.request(press('f'), "changeFlag 1 0"));
        assertEquals("Đã gửi yêu cầu tắt cờ", lastNotice());
        GameHarness.waitFor("no flag", () -> me.flagType == 0);
    }

    @Test
    public void tradeKeyInvitesTheFocusedCharacterOrAsksForOne() throws Exception {
        GameHarness.start();
        Player me = Player.getMe();
        // With nothing focused, 't' sends nothing and only asks for a target.
        me.focusedCharacter = null;
        press('t');
        assertEquals("Vui Lòng Chọn Mục Tiêu!", lastNotice());
        Player other = (Player) GameState.characters.lastElement();
        me.focusedCharacter = other;
        try {
            // The invite names the focused character's charId, not its list position.
            assertNotNull(GameHarness.request(press('t'), "inviteTrade 0 " + other.charId + " -1 -1"));
            assertEquals("Đã Gửi Lời Mời Giao Dịch Đến: " + other.name, lastNotice());
        } finally {
            me.focusedCharacter = null;
        }
    }
}

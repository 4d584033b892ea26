/*
 * Drives the bean module the way a player would and checks the requests it sends. Settings go in
 * through its menu rows and its name form, and server lines fill the clan list and bean count.
 * Each check then makes one timed task due, runs a frame and reads what went out, using the
 * helpers from PetAutomationTest. The game is shared by every test, so each test switches its
 * toggles back off and restores changed fields before asserting, which keeps a failed assertion
 * from leaking settings into later tests.
 */
package unnamed;

import static org.junit.Assert.*;
import static unnamed.PetAutomationTest.*;

import javax.microedition.lcdui.Display;

import org.junit.Before;
import org.junit.Test;

import main.GameMidlet;

/** Main Mod -> "Đậu thần": request, donate, harvest and the HP/MP thresholds. */
public class PeanManagerTest {
    /**
     * A singleton, so settings written here persist from one test to the next.
     */
    final PeanManager pean = PeanManager.getInstance();

    /** Saves the name list through the LCDUI form that the menu row opens. */
    void names(String text) throws Exception {
        // Row 8 swaps the display to an LCDUI form. The switch is not seen at once, so the helper
        // polls for the form before typing and polls again after saving, until the game canvas is
        // back.
        pean.onMenuItem(8, null);
        Display d = Display.getDisplay(GameMidlet.instance);
        GameHarness.waitFor("the name form", () -> d.getCurrent() == pean.settingsForm);
        pean.nameField.setString(text);
        pean.commandAction(pean.saveCommand, pean.settingsForm);
        GameHarness.waitFor("the game", () -> d.getCurrent() == Game.gameCanvas);
        Game.panel.reset();
    }

    @Before
    public void setUp() throws Exception {
        GameHarness.start();
        Game.panel.reset();
    }

    @Test
    public void requestGoesOutWhenDue() throws Exception {
        toggle(pean, 1, "pean.request", true);
        String s = sentBy(pean, PeanRequestTask.class);
        toggle(pean, 1, "pean.request", false);
        assertTrue(s, s.contains("sendRequest 1 -1"));
    }

    @Test
    public void donateGoesToTheFirstNamedClanMemberThatLacksHp() throws Exception {
        // Clears the clan list so only the five members below can be candidates.
        PlayerEntry.entries.removeAllElements();
        line("clan " + Player.getMe().charId + " 1 100 " + Player.getMe().name);
        line("clan 2001 20000 20000 Hùng");
        line("clan 2004 5 0 Tí");
        line("clan 2003 3000 15000 Minh");
        line("clan 2005 3000 15000 Lan");
        toggle(pean, 2, "pean.donate", true);
        // The names carry spaces, another case and mixed separators, so matching must trim and
        // ignore case to find Lan. The bean goes to 2005 although Minh (2003) stands earlier with
        // the same two numbers.
        names(" lan ; TÍ;Hùng ");
        String named = sentBy(pean, PeanDonateTask.class);
        // An empty name list lets every member qualify, and then 2003, earlier in clan order, gets
        // the bean instead of 2005.
        names("");
        String all = sentBy(pean, PeanDonateTask.class);
        toggle(pean, 2, "pean.donate", false);
        assertTrue(named, named.contains("sendDonate 2005"));
        assertTrue(all, all.contains("sendDonate 2003"));
        assertFalse(all, all.contains("sendDonate 2005"));
    }

    @Test
    public void harvestOnTheHomeMaps() throws Exception {
        Player me = Player.getMe();
        int map = TileMap.mapId;
        toggle(pean, 3, "pean.harvest", true);
        // On map 22 with slot 4 at 8 the task uses an item, sends command 4 and casts; with 20 in
        // slot 4 it does neither.
        line("beans 12");
        TileMap.mapId = 22;
        String fewInBag = sentBy(pean, PeanHarvestTask.class);
        me.items[4].quantity = 20;
        String fullBag = sentBy(pean, PeanHarvestTask.class);
        line("beans 9");
        // With the pet at 0 HP command 4 is held back, at full HP it is sent, and on map 24 it is
        // not.
        Player.getPet().hp = 0;
        String petDown = sentBy(pean, PeanHarvestTask.class);
        Player.getPet().hp = Player.getPet().maxHp;
        String petUp = sentBy(pean, PeanHarvestTask.class);
        TileMap.mapId = 24;
        String away = sentBy(pean, PeanHarvestTask.class);
        TileMap.mapId = map;
        me.items[4].quantity = 8;
        toggle(pean, 3, "pean.harvest", false);
        assertTrue(fewInBag, fewInBag.contains("sendItemUse 1 0, sendCommand 4, sendCast 4 0"));
        assertFalse(fullBag, fullBag.contains("sendItemUse") || fullBag.contains("sendCommand"));
        assertFalse(petDown, petDown.contains("sendCommand"));
        assertTrue(petUp, petUp.contains("sendCommand 4, sendCast 4 0"));
        assertFalse(away, away.contains("sendCommand"));
    }

    @Test
    public void beanAtOrBelowTheHpOrMpLimit() throws Exception {
        Player me = Player.getMe();
        long hp = me.hp, mp = me.mp;
        line("beans 5");
        // Integer math puts HP one point above 40% of max; a max of 1000 gives 401.
        me.hp = me.maxHp * 40 / 100 + 1;
        type(pean, 5, "40");
        String percent = sentBy(pean, PeanCheckTask.class);
        // Row 5 at 0 clears the percent limit, and row 6 takes the current MP as an absolute
        // limit, so "at or below" is met exactly at the boundary.
        type(pean, 5, "0");
        type(pean, 6, "" + me.mp);
        String absolute = sentBy(pean, PeanCheckTask.class);
        // With row 6 at -1 and row 5 at 0 no limit is left, and no bean is used.
        type(pean, 6, "-1");
        String off = sentBy(pean, PeanCheckTask.class);
        me.hp = hp;
        me.mp = mp;
        assertTrue(percent, percent.contains("sendItemUse 0 1 4 -1"));
        assertTrue(absolute, absolute.contains("sendItemUse 0 1 4 -1"));
        assertFalse(off, off.contains("sendItemUse"));
    }

    @Test
    public void settingsAreSavedReadBackAndShownInTheMenu() throws Exception {
        toggle(pean, 3, "pean.harvest", true);
        type(pean, 4, "12000");
        type(pean, 7, "150");
        names("a;b");
        // Clears the flag in memory so the menu can only show it on if loadSettings reads it back
        // from storage.
        pean.harvestEnabled = false;
        loadSettings(pean);
        pean.showMenu();
        String rows = "";
        // Collects the value column of the first eight entries. The 150 typed in row 7 shows as
        // 99%, and 12000 shows with a dot between thousands.
        for (int i = 0; i < 8; i++) rows += ((MenuEntry) MenuBuilder.getInstance().items.get(i)).value + " ";
        toggle(pean, 3, "pean.harvest", false);
        type(pean, 4, "0");
        type(pean, 7, "-3");
        names("");
        assertEquals("Tắt Tắt [2 người] Bật 12.000 Tắt Tắt 99% ", rows);
        // Once the name list is empty, entry 2 shows the all-members label instead of a count.
        assertEquals("[Tất cả]", ((MenuEntry) MenuBuilder.getInstance().items.get(2)).value);
    }
}

/*
 * JUnit tests that drive AutoItemModule through the game harness. setUp starts the harness, clears
 * the stored choice, reloads it and reaches the private lastUse table by reflection. tearDown
 * clears the choice again so the next test starts with an empty list. The helpers reset the
 * module's waits by reflection and run one pass, reporting whether item 211 was used.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.util.Hashtable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** Auto item (Menu Pro -> Auto item). */
public class AutoItemTest {
    private final AutoItemModule m = AutoItemModule.getInstance();
    /**
     * This is the module's own table, so clearing it here also resets the module's 5 s wait.
     */
    private Hashtable lastUse;

    @Before
    public void setUp() throws Exception {
        GameHarness.start();
        Prefs.putString("autoitem.ids", "");
        m.loadSettings();
        Field f = AutoItemModule.class.getDeclaredField("lastUse");
        f.setAccessible(true);
        lastUse = (Hashtable) f.get(m);
    }

    @After
    public void tearDown() {
        Prefs.putString("autoitem.ids", "");
        m.loadSettings();
    }

    /** Ends the module's 1 s and 5 s waits. */
    private void waitsOver() throws Exception {
        Field f = AutoItemModule.class.getDeclaredField("lastPass");
        f.setAccessible(true);
        f.setLong(m, 0);
        lastUse.clear();
    }

    private boolean usedInOnePass() throws Exception {
        waitsOver();
        m.update();
        // waitsOver emptied lastUse, so the presence of id 211 shows that this very pass used the
        // item.
        return lastUse.containsKey(new Integer(211));
    }

    @Test
    public void theMenuPutsABagItemInUseAgainWhenItsTimerEnds() throws Exception {
        HudMenu.getInstance().showProMenu();
        AutoPickupTest.row(23, true);
        MenuEntry potion = AutoPickupTest.row(1, false);
        assertEquals("Bình hồi máu", potion.label);
        assertEquals("Tắt", potion.value);
        AutoPickupTest.row(1, true);
        assertEquals("Auto item Bình hồi máu: Bật", GameState.notifier.lines.lastElement());
        assertEquals("Bật", AutoPickupTest.row(1, false).value);

        // Clearing the list and reloading it shows that the toggle was persisted.
        m.itemIds.clear();
        m.loadSettings();
        assertEquals(1, m.itemIds.size());

        // The message starts a timer with icon 2758, so the next pass uses nothing; 1.1 s later
        // the timer has ended and the item is used.
        MessageHandler.getInstance().onMessage("timer 2758 1");
        waitsOver();
        GameHarness.frames(1);
        assertTrue(lastUse.isEmpty());
        Thread.sleep(1100);
        int from = GameHarness.requests.size();
        waitsOver();
        GameHarness.frames(1);
        AutoPickupTest.sent(from, "sendItemUse 0 1 2 -1");
        // After the use, the effect's timer runs again, so a further pass leaves lastUse empty.
        GameHarness.waitFor("the effect's timer", () -> CountdownTimer.hasTimer(2758));
        waitsOver();
        GameHarness.frames(1);
        assertTrue(lastUse.isEmpty());

        AutoPickupTest.row(1, true);
        assertEquals("Tắt", AutoPickupTest.row(1, false).value);
        // Toggling the only id off stores an empty string.
        assertEquals("", Prefs.getString("autoitem.ids", null));
        AutoPickupTest.row(99, true);
        assertEquals("Menu Pro", MenuBuilder.getTitle());
    }

    @Test
    public void anItemIsUsedOnlyInTheBagAndWithoutItsTimer() throws Exception {
        // A timer with icon 2758 is running at first, so the pass skips the item; removing that
        // timer lets the next pass use it.
        m.itemIds.add(new Integer(211));
        assertFalse(usedInOnePass());
        Player.timers.removeElement(CountdownTimer.findTimer(2758));
        assertTrue(usedInOnePass());
        Item potion = Player.getMe().items[2];
        // Emptying slot 2 takes the item out of the bag; the finally block puts it back whatever
        // the assertion does.
        Player.getMe().items[2] = null;
        try {
            assertFalse(usedInOnePass());
        } finally {
            Player.getMe().items[2] = potion;
        }
    }
}

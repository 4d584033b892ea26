/*
 * Tests the pet helper module and holds the static helpers that PeanManagerTest imports. sent()
 * brackets an action with a unique chat marker in the recorded requests. frameWith() reaches a
 * module's scheduler by reflection and zeroes a task's last-run time so the next frame runs it.
 * type() and toggle() press menu rows as a player would. All tests share one started game, so each
 * restores the lists, toggles and fields it changed.
 */
package unnamed;

import static org.junit.Assert.*;

import java.lang.reflect.Field;
import java.util.Vector;

import org.junit.Before;
import org.junit.Test;

import main.GameMidlet;

/** Menu Pro -> "Up đệ": the pet helpers, driven by the menu rows, server lines and game frames. */
public class PetAutomationTest {
    final PetAutomation pet = PetAutomation.getInstance();
    Player me;

    /**
     * Like Runnable, but it may throw, so lambdas can call the reflective helpers and Thread.sleep
     * directly.
     */
    interface Action {
        void run() throws Exception;
    }

    static Field field(Class c, String name) throws Exception {
        // getDeclaredField sees only fields declared on that exact class, so callers name
        // TaskScheduler and TimedTask themselves.
        Field f = c.getDeclaredField(name);
        f.setAccessible(true);
        return f;
    }

    /** The requests the action sends, in order (a chat marker ends them). */
    static String sent(Action action) throws Exception {
        int from = GameHarness.requests.size();
        action.run();
        // The marker is unique per call and sent after the action, and its arrival shows that
        // every earlier request is recorded. The returned text ends with it, so expectations such
        // as "changeZone 0, sendChat" can run up to the marker.
        String mark = "mark" + System.nanoTime();
        PacketSender.getInstance().sendChat(mark);
        assertNotNull(GameHarness.request(from, "sendChat " + mark));
        return GameHarness.requests.subList(from, GameHarness.requests.size()).toString();
    }

    /** Makes the module's timed task of that class due and runs one frame. */
    static void frameWith(Object module, Class task) throws Exception {
        // Reads the module's private scheduler field, then that scheduler's private task list.
        ObjectList tasks = (ObjectList) field(TaskScheduler.class, "tasks").get(field(module.getClass(), "scheduler").get(module));
        for (int i = 0; i < tasks.size(); i++) {
            // A last-run time of 0 makes the interval look long past, so every matching task runs
            // on the next frame while tasks of other classes keep their timing.
            if (task.isInstance(tasks.get(i))) field(TimedTask.class, "lastRunMillis").setLong(tasks.get(i), 0);
        }
        GameHarness.frames(1);
    }

    static void line(String serverLine) {
        MessageHandler.getInstance().onMessage(serverLine);
    }

    /** Types the value into the prompt that the menu row opens and confirms it. */
    static void type(ActionHandler menu, int row, String value) {
        // The row opens the chat-box prompt. Setting the text and pressing OK hands it to the
        // prompt's listener as if typed, and the panel reset closes the menu.
        menu.onMenuItem(row, null);
        ChatBox.getInstance().input.setText(value);
        ChatBox.getInstance().ok();
        Game.panel.reset();
    }

    static void loadSettings(Object module) throws Exception {
        // getDeclaredMethod finds loadSettings only if it is declared on the module's own class,
        // and setAccessible lets a private one be called.
        java.lang.reflect.Method m = module.getClass().getDeclaredMethod("loadSettings");
        m.setAccessible(true);
        m.invoke(module);
    }

    /** Empties the list and returns what it held. */
    static Vector take(Vector list) {
        // A shallow copy, so the held list shares its element objects with the game.
        Vector held = (Vector) list.clone();
        list.removeAllElements();
        return held;
    }

    static void putBack(Vector list, Vector held) {
        // Refills the same Vector object, so code holding a reference to the game list sees the
        // original entries again.
        list.removeAllElements();
        list.addAll(held);
    }

    static String sentBy(Object module, Class task) throws Exception {
        return sent(() -> frameWith(module, task));
    }

    /** Sets a toggle through its menu row and closes the menu. */
    static void toggle(ActionHandler menu, int row, String key, boolean on) {
        // Each click flips the stored preference, so the row is clicked only when the value
        // differs; asking for the current state just closes the panel.
        if (Prefs.getBoolean(key, false) != on) menu.onMenuItem(row, null);
        Game.panel.reset();
    }

    @Before
    public void setUp() throws Exception {
        GameHarness.start();
        Game.panel.reset();
        me = Player.getMe();
        // Drops any walk target left by an earlier test.
        me.moveTarget = null;
    }

    @Test
    public void petAskingToAttackAttacksTheNearestValidMonster() throws Exception {
        toggle(pet, 1, "pet.autoAttack", true);
        Vector mobs = take(GameState.monsters);
        me.x = 480;
        me.y = 336;
        String[] at = {"470 336 1", "485 336 0", "475 336 1", "455 336 1", "495 351 1"};
        for (int i = 0; i < at.length; i++) line("mob " + (91 + i) + " 1 " + at[i] + " 500 5 0");
        ((Monster) GameState.monsters.elementAt(0)).frozen = true;
        ((Monster) GameState.monsters.elementAt(2)).status = 1;
        // From the character at 480,336 the mobs 91 to 95 lie 10, 5, 5, 25 and about 21 px away.
        // 91 is frozen and 93 has status 1, yet 94 wins over 92 and 95. So 92's 0 flag and 95's 15
        // px vertical offset must rule those two out too.
        String s = sent(() -> {
            line("chat " + Player.getPet().name + " SAO SƯ PHỤ KHÔNG ĐÁNH ĐI?");
            // The attack does not go out with the chat line itself; the test waits briefly, then
            // runs one frame.
            Thread.sleep(110);
            GameHarness.frames(1);
        });
        putBack(GameState.monsters, mobs);
        toggle(pet, 1, "pet.autoAttack", false);
        assertTrue(s, s.contains("sendSkillUse 1, sendTargetList 94 - 1"));
        assertEquals(94, me.focusedMonster.index);
        assertEquals(1, me.selectedSkill.item.id);
    }

    @Test
    public void triggerNeedsTheOwnPetTheSentenceAndTheToggle() throws Exception {
        toggle(pet, 1, "pet.autoAttack", true);
        pet.pendingSummon = false;
        // The lowercase sentence without "?" from the own pet, the exact sentence from another
        // player and the exact sentence with the toggle off must all leave pendingSummon false.
        pet.onMessage("sao sư phụ không đánh đi", Player.getPet());
        pet.onMessage("Sao sư phụ không đánh đi?", new Player());
        toggle(pet, 1, "pet.autoAttack", false);
        pet.onMessage("Sao sư phụ không đánh đi?", Player.getPet());
        assertFalse(pet.pendingSummon);
    }

    @Test
    public void autoKokStepsUpAndBack() throws Exception {
        toggle(pet, 2, "pet.kok", true);
        int y = me.y;
        // At tick 59 the character steps one pixel up, and at tick 89 it steps back to the saved
        // y.
        GameCanvas.tick = 59;
        String s = sent(() -> {
            frameWith(pet, KokTask.class);
            GameCanvas.tick = 89;
            frameWith(pet, KokTask.class);
        });
        toggle(pet, 2, "pet.kok", false);
        assertTrue(s, s.contains("sendPosition " + me.x + " " + (y - 1) + ", sendPosition " + me.x + " " + y + ","));
    }

    @Test
    public void healCastsSkill7OnTheOwnCharacterThenReselects() throws Exception {
        toggle(pet, 3, "pet.heal", true);
        me.selectedSkill = (SkillInstance) me.skills.elementAt(0);
        // A last heal time of 0 puts the cooldown in the past. The immediate second run finds it
        // fresh and casts nothing.
        pet.lastHealTime = 0;
        String s = sentBy(pet, HealSkillTask.class);
        assertTrue(s, s.contains("sendSkillUse 7, sendTargetList - " + me.charId + " -1, sendSkillUse 0"));
        assertFalse(sentBy(pet, HealSkillTask.class).contains("sendSkillUse 7"));

        Vector skills = me.skills;
        // With no skills the task cannot find skill 7, so it clears autoHeal and shows a notice
        // instead of casting.
        me.skills = new Vector();
        pet.lastHealTime = 0;
        frameWith(pet, HealSkillTask.class);
        me.skills = skills;
        Prefs.putBoolean("pet.heal", false);
        assertFalse(pet.autoHeal);
        assertEquals("Không tìm thấy kỹ năng trị thương!", GameState.notifier.lines.lastElement());
    }

    @Test
    public void blackFlagFollowsTheOtherFlaggedCharactersOnceASecond() throws Exception {
        toggle(pet, 4, "pet.flag", true);
        Vector others = take(GameState.characters);
        // The flag check is keyed on lastCheckTime; zeroing it makes the next frame check.
        Field last = field(PetAutomation.class, "lastCheckTime");
        last.setLong(pet, 0);
        // With no other characters the check raises flag 8. The field changes only once the answer
        // arrives, so the test polls.
        String on = sent(() -> GameHarness.frames(1));
        GameHarness.waitFor("the black flag", () -> me.flagType == 8);
        last.setLong(pet, 0);
        // Right after the flag goes up, neither a due check nor a frame after Zed's line within
        // the same second sends another change.
        String up = sent(() -> GameHarness.frames(1));
        line("char 3001 1 100 336 100 100 8 -1 Zed");
        String soon = sent(() -> GameHarness.frames(1));
        last.setLong(pet, 0);
        // With the next check due and Zed in the list, the flag goes back to 0.
        String off = sent(() -> GameHarness.frames(1));
        GameHarness.waitFor("no flag", () -> me.flagType == 0);
        putBack(GameState.characters, others);
        toggle(pet, 4, "pet.flag", false);
        assertTrue(on, on.contains("changeFlag 1 8"));
        assertFalse(up + soon, (up + soon).contains("changeFlag"));
        assertTrue(off, off.contains("changeFlag 1 0"));
    }

    @Test
    public void avoidBossChangesToTheNextZoneUntilItMatches() throws Exception {
        toggle(pet, 5, "pet.neBoss", true);
        line("zone 3");
        // Runs the hunt task once in zone 3, outside the recorded block, so its requests are not
        // counted.
        frameWith(pet, AutoHuntTask.class);
        // Zeroing the deadline lets the next frame move to the next switching step without
        // waiting.
        Field deadline = field(PetAutomation.class, "stateDeadline");
        String s = sent(() -> {
            GameHarness.frames(1);
            GameHarness.waitFor("the zone list", () -> !pet.zoneWaiting);
            deadline.setLong(pet, 0);
            GameHarness.frames(2);
            GameHarness.waitFor("the zone", () -> TileMap.zoneId == 0);
            // The zone is set to 3 again, so the first loop pass sends one more changeZone 0. On
            // the second pass the zone matches and the switch ends with the success notice and no
            // request, which leaves exactly two changeZone requests.
            line("zone 3");
            for (int i = 0; i < 2; i++) {
                deadline.setLong(pet, 0);
                GameHarness.frames(1);
                GameHarness.waitFor("the zone", () -> TileMap.zoneId == 0);
            }
        });
        Vector notes = GameState.notifier.lines;
        String shown = notes.subList(notes.size() - 3, notes.size()).toString();
        toggle(pet, 5, "pet.neBoss", false);
        assertTrue(s, s.contains("requestZoneList, changeZone 0, changeZone 0, sendChat"));
        assertFalse(pet.zoneSwitching);
        assertEquals("[Phát hiện boss! Chuẩn bị đổi khu..., Đang chuyển sang khu 0..., Đã chuyển sang khu 0 thành công!]", shown);
    }

    @Test
    public void bossCandidateRules() throws Exception {
        Vector others = take(GameState.characters);
        String[] names = {"Zed", "zed", "Trọng tài", "Zed", "Zed"};
        for (int i = 0; i < names.length; i++) {
            GameState.characters.removeAllElements();
            // Case 0 is a valid candidate. Each later case changes one thing: the name's case,
            // another name, x 10 px from the map's right edge, or the fifth number 0 instead of 9.
            line("char 3001 1 " + (i == 3 ? TileMap.pixelWidth() - 10 : 100) + " 336 " + (i == 4 ? 0 : 9) + " 9 0 -1 " + names[i]);
            assertEquals(names[i] + i, i == 0, pet.hasBossNearby());
        }
        putBack(GameState.characters, others);
    }

    @Test
    public void petBeanAtOrBelowEitherThreshold() throws Exception {
        Player p = Player.getPet();
        line("beans 5");
        line("hp " + p.charId + " " + p.maxHp / 2 + " " + p.maxMp);
        // At 50 the half HP sits on the limit and a bean is used; at 49 it is above and none is.
        pet.hpThreshold = 50;
        pet.mpThreshold = 20;
        String used = sentBy(pet, PetBeanTask.class);
        pet.hpThreshold = 49;
        String above = sentBy(pet, PetBeanTask.class);
        // An HP limit of 100 with an MP limit of 0 sends nothing, although half HP is well under
        // 100.
        pet.hpThreshold = 100;
        pet.mpThreshold = 0;
        String oneOff = sentBy(pet, PetBeanTask.class);
        pet.hpThreshold = 0;
        // Puts the pet back at full HP for later tests.
        line("hp " + p.charId + " " + p.maxHp + " " + p.maxMp);
        assertTrue(used, used.contains("sendItemUse 0 1 4 -1"));
        assertFalse(above + oneOff, (above + oneOff).contains("sendItemUse"));
    }

    @Test
    public void exitsOnceThePetPowerReachesTheValue() throws Exception {
        // The real exitGame would end the emulated MIDlet all tests share: a GameMidlet that records
        // the call (built in its own thread, outside the game's MIDlet context) stands in meanwhile.
        GameMidlet game = GameMidlet.instance;
        boolean[] exited = {false};
        Thread t = new Thread(() -> new GameMidlet() {
            public void exitGame() {
                exited[0] = true;
            }
        });
        t.start();
        // Joining makes sure the replacement exists before the first frame; the finally block
        // restores the saved instance.
        t.join();
        try {
            // One above the pet's power must not exit, and equal to it must.
            pet.smThreshold = Player.getPet().power + 1;
            frameWith(pet, EscapeTask.class);
            assertFalse(exited[0]);
            pet.smThreshold--;
            frameWith(pet, EscapeTask.class);
            assertTrue(exited[0]);
        } finally {
            pet.smThreshold = 0;
            GameMidlet.instance = game;
        }
    }

    @Test
    public void reviveWithGemsOnTheTwentiethFrame() throws Exception {
        toggle(pet, 9, "pet.reviveGems", true);
        me.dead = true;
        me.hp = me.mp = 0;
        // From tick 18 the first frame leaves the character dead; only the following frame sends
        // the revive.
        GameCanvas.tick = 18;
        GameHarness.frames(1);
        assertTrue(me.dead);
        String s = sent(() -> GameHarness.frames(1));
        toggle(pet, 9, "pet.reviveGems", false);
        assertTrue(s, s.contains("reviveWithGems"));
        assertFalse(me.dead);
        assertEquals(me.maxHp + " " + me.maxMp + " 1", me.hp + " " + me.mp + " " + me.status);
    }

    @Test
    public void inputsAreClampedAndEverySettingIsSavedAndReadBack() throws Exception {
        // Each entry is a row digit, a space and the text, and charAt(0) - '0' gives the row. 150
        // is clamped to 100, -5 to 0, and -7 yields the notice of 0. "abc" is rejected, and a
        // value past the int range is kept as a long.
        String[] typed = {"6 150", "7 -5", "8 -7", "7 abc", "8 9000000000000000"};
        try {
            for (int i = 0; i < typed.length; i++) type(pet, typed[i].charAt(0) - '0', typed[i].substring(2));
            assertFalse(ChatBox.getInstance().isShown);
            String shown = GameState.notifier.lines.toString();
            assertTrue(shown, shown.contains("SM tự thoát: 0, Giá trị không hợp lệ!"));
            toggle(pet, 2, "pet.kok", true);
            // Changes the fields in memory so the reload must bring back the stored values.
            pet.hpThreshold = pet.mpThreshold = 1;
            pet.autoKok = false;
            loadSettings(pet);
            assertEquals("100 0 9000000000000000 true", pet.hpThreshold + " " + pet.mpThreshold + " " + pet.smThreshold + " " + pet.autoKok);
        } finally {
            // Resets the HP and SM values both in memory and in storage, since the MP value was
            // already typed as 0.
            pet.smThreshold = pet.hpThreshold = 0;
            Prefs.putLong("pet.sm", 0);
            Prefs.putInt("pet.hp", 0);
            toggle(pet, 2, "pet.kok", false);
        }
    }
}

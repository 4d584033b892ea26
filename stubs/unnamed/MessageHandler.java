// Stand-in for the game client's message handler: applies the server's text lines to the world.
package unnamed;

/**
 * One server line = "<kind> <fields...>", fields split on single spaces, a name or text last
 * (it may hold spaces). Kinds (the sample world file stubs/world.txt uses those down to "beans"):
 *   mapname <mapId> <name>                    name of a map id (waypoint targets, boss notices)
 *   map <mapId> [<columns> <rows> <name>]     enter a map (short form: a map change answer)
 *   tiles <row> <digits>                      tile ids of one row of the current map, 0 = empty
 *   zone <zoneId> | zones <zoneId>...         current zone | the map's zone list
 *   waypoint <mapId> <x> <y> <toMapId> <name> exit of map mapId to a neighbour map (kept when it is the current map)
 *   me <charId> <class> <x> <y> <hp> <maxHp> <mp> <maxMp> <power> <gold> <gems> <name>
 *   pet <charId> <x> <y> <hp> <maxHp> <mp> <maxMp> <power> <name>
 *   char <charId> <class> <x> <y> <hp> <maxHp> <flagType> <clanId> <name>
 *   npc <type> <x> <y> <name>                 NPC
 *   mobtpl <id> <name>                        monster template
 *   mob <index> <templateId> <x> <y> <hp> <maxHp> <level> <kind>   kind 1 = super monster
 *   itemtpl <id> <type> <category> <iconId> <seconds> <name>   item template (category 6 = bean); using
 *                                             it starts effect timer iconId for seconds (iconId 0 = none)
 *   opttpl <id> <name>                        item option template
 *   bagsize <bag> <body> <box>                container sizes (empties them)
 *   item <bag|body|box> <slot> <templateId> <quantity> [<optionId>:<param>...]
 *   ground <itemId> <templateId> <quantity> <x> <y> <ownerId>
 *   skilltpl <id> <costType> <kind> <category> <name>
 *   skill <templateId> <delayMs> <cost> <range> <barSlot|->   learnt skill, maybe in the skill bar
 *   clan <charId> <hp> <maxHp> <name>         clan member
 *   timer <type> <seconds> | ntimer <type> <seconds> <name>   own effect timer | named timer
 *   beans <count>                             beans ready to harvest
 *   capsule <mapId>...                        maps offered by the open flying capsule
 *   chat <name> <text>                        a chat line (boss notices, the pet's talk)
 *   hp <charId> <hp> <mp> | pos <charId> <x> <y> | mobhp <index> <hp> | pick <itemId> | panel <slots>
 *   empty <bag|body|box> <slot>               the slot is emptied (a drop, a store, a sale)
 *   flag <charId> <type>                      a character's flag (0 = none, 8 = black)
 *   confirm <slot> <text>                     the shop asks to confirm the sale of bag slot; yes sells it
 */
public class MessageHandler implements ActionHandler {
    private static MessageHandler instance;

    public static MessageHandler getInstance() {
        if (instance == null) instance = new MessageHandler();
        return instance;
    }

    public synchronized void onMessage(String line) {
        if (line == null || line.length() == 0 || line.startsWith("#")) return;
        try {
            apply(StringUtil.split(line, ' '), line);
        } catch (RuntimeException e) {
            System.out.println("bad server line: " + line + " (" + e + ")");
        }
    }

    /**
     * The link dropped: the world is gone until the next login. The login screen comes back, unless
     * the mod's auto reconnect is on: then no screen is shown while its state machine reconnects.
     */
    public synchronized void onDisconnected() {
        clearMap();
        Player.setMyPlayer(null);
        Player.setPet(null);
        Player.timers.removeAllElements();
        GameState.notifier.show("Mất kết nối", 0);
        if (AutoOnOff.getInstance().autoReconnect) Game.currentScreen = null;
        else if (Game.loader != null) Game.loader.onClose();
    }

    private void apply(String[] f, String line) {
        String k = f[0];
        if (k.equals("mapname")) {
            int id = num(f[1]);
            if (id >= TileMap.mapNames.length) {
                String[] n = new String[id + 1];
                System.arraycopy(TileMap.mapNames, 0, n, 0, TileMap.mapNames.length);
                TileMap.mapNames = n;
            }
            TileMap.mapNames[id] = rest(line, 2);
        } else if (k.equals("map")) {
            int id = num(f[1]);
            clearMap();
            if (f.length > 4) {
                TileMap.setMap(id, rest(line, 4), num(f[2]), num(f[3]));
            } else {
                String name = id < TileMap.mapNames.length && TileMap.mapNames[id] != null ? TileMap.mapNames[id] : "";
                TileMap.setMap(id, name, TileMap.columns, TileMap.rows);
            }
        } else if (k.equals("tiles")) {
            int row = num(f[1]);
            String digits = f[2];
            for (int c = 0; c < digits.length() && c < TileMap.columns; c++) {
                TileMap.tiles[row * TileMap.columns + c] = digits.charAt(c) - '0';
            }
        } else if (k.equals("zone")) {
            TileMap.zoneId = num(f[1]);
        } else if (k.equals("zones")) {
            int[] zones = new int[f.length - 1];
            for (int i = 1; i < f.length; i++) zones[i - 1] = num(f[i]);
            GameState.getInstance().zones = zones;
            PetAutomation.getInstance().zoneWaiting = false;
        } else if (k.equals("waypoint")) {
            Location w = new Location(num(f[2]), num(f[3]));
            w.mapId = num(f[4]);
            w.name = rest(line, 5);
            if (num(f[1]) == TileMap.mapId) TileMap.waypoints.addElement(w);
        } else if (k.equals("me")) {
            Player me = new Player();
            Player.timers.removeAllElements();
            GameState.namedTimers.removeAllElements();
            GameState.skills = new SkillInstance[10];
            PlayerEntry.entries.removeAllElements();
            me.charId = num(f[1]);
            me.classId = num(f[2]);
            me.x = num(f[3]);
            me.y = num(f[4]);
            setHp(me, lnum(f[5]), lnum(f[6]));
            me.mp = lnum(f[7]);
            me.maxMp = lnum(f[8]);
            me.power = lnum(f[9]);
            me.gold = lnum(f[10]);
            me.gems = num(f[11]);
            me.name = rest(line, 12);
            me.enterTime = Clock.now();
            me.moveTarget = null;
            Player.setMyPlayer(me);
            if (Game.loader != null) Game.loader.onLoggedIn();
        } else if (k.equals("pet")) {
            if (Player.getPet() != null) GameState.characters.removeElement(Player.getPet());
            Player pet = new Player();
            pet.charId = num(f[1]);
            pet.x = num(f[2]);
            pet.y = num(f[3]);
            setHp(pet, lnum(f[4]), lnum(f[5]));
            pet.mp = lnum(f[6]);
            pet.maxMp = lnum(f[7]);
            pet.power = lnum(f[8]);
            pet.name = rest(line, 9);
            Player.setPet(pet);
            GameState.characters.addElement(pet);
        } else if (k.equals("char")) {
            Player p = new Player();
            p.charId = num(f[1]);
            p.classId = num(f[2]);
            p.x = num(f[3]);
            p.y = num(f[4]);
            setHp(p, lnum(f[5]), lnum(f[6]));
            p.flagType = num(f[7]);
            p.clanId = num(f[8]);
            p.name = rest(line, 9);
            GameState.characters.addElement(p);
        } else if (k.equals("npc")) {
            Npc n = new Npc();
            n.npcType = num(f[1]);
            n.x = num(f[2]);
            n.y = num(f[3]);
            n.name = rest(line, 4);
            GameState.npcs.addElement(n);
        } else if (k.equals("mobtpl")) {
            int id = num(f[1]);
            if (id >= Monster.templates.length) {
                MonsterTemplate[] t = new MonsterTemplate[id + 1];
                System.arraycopy(Monster.templates, 0, t, 0, Monster.templates.length);
                Monster.templates = t;
            }
            Monster.templates[id] = new MonsterTemplate(id, rest(line, 2));
        } else if (k.equals("mob")) {
            Monster m = new Monster();
            m.index = num(f[1]);
            m.id = num(f[2]);
            m.x = num(f[3]);
            m.y = num(f[4]);
            m.hp = lnum(f[5]);
            m.maxHp = lnum(f[6]);
            m.level = num(f[7]);
            m.kind = num(f[8]);
            m.dead = m.hp <= 0;
            GameState.monsters.addElement(m);
        } else if (k.equals("itemtpl")) {
            ItemTemplate t = new ItemTemplate(num(f[1]), rest(line, 6), num(f[2]), num(f[3]), 0);
            t.iconId = num(f[4]);
            ItemTemplate.table.put(new Integer(t.id), t);
        } else if (k.equals("opttpl")) {
            OptionTemplate.table.put(new Integer(num(f[1])), rest(line, 2));
        } else if (k.equals("bagsize")) {
            Player me = Player.getMe();
            me.items = new Item[num(f[1])];
            me.bodyItems = new Item[num(f[2])];
            me.boxItems = new Item[num(f[3])];
        } else if (k.equals("item")) {
            Item[] box = container(f[1]);
            int slot = num(f[2]);
            Item it = new Item(ItemTemplate.get(num(f[3])), slot, num(f[4]));
            it.options = new ItemOption[f.length - 5];
            for (int i = 5; i < f.length; i++) {
                int colon = f[i].indexOf(':');
                int id = num(f[i].substring(0, colon));
                String name = (String) OptionTemplate.table.get(new Integer(id));
                it.options[i - 5] = new ItemOption(id, name != null ? name : "", num(f[i].substring(colon + 1)));
            }
            box[slot] = it;
        } else if (k.equals("ground")) {
            GameState.groundItems.addElement(new GroundItem(num(f[1]), ItemTemplate.get(num(f[2])), num(f[3]),
                    num(f[4]), num(f[5]), num(f[6])));
        } else if (k.equals("skilltpl")) {
            SkillTemplate.table.put(new Integer(num(f[1])),
                    new SkillTemplate(num(f[1]), rest(line, 5), num(f[2]), num(f[3]), num(f[4])));
        } else if (k.equals("skill")) {
            SkillTemplate t = (SkillTemplate) SkillTemplate.table.get(new Integer(num(f[1])));
            if (t == null) t = new SkillTemplate(num(f[1]), "#" + f[1], 0, 0, 0);
            SkillInstance s = new SkillInstance(t, lnum(f[2]), num(f[3]), num(f[4]));
            Player me = Player.getMe();
            me.skills.addElement(s);
            if (!f[5].equals("-")) GameState.skills[num(f[5])] = s;
            if (me.selectedSkill == null) me.selectedSkill = s;
        } else if (k.equals("clan")) {
            PlayerEntry e = new PlayerEntry();
            e.id = num(f[1]);
            e.hp = lnum(f[2]);
            e.maxHp = lnum(f[3]);
            e.name = rest(line, 4);
            PlayerEntry.entries.addElement(e);
        } else if (k.equals("timer")) {
            CountdownTimer old = CountdownTimer.findTimer(num(f[1]));
            if (old != null) Player.timers.removeElement(old);
            Player.timers.addElement(new CountdownTimer(num(f[1]), num(f[2])));
        } else if (k.equals("ntimer")) {
            CountdownTimer t = new CountdownTimer();
            t.configure((byte) num(f[1]), rest(line, 3), num(f[2]));
            GameState.namedTimers.addElement(t);
        } else if (k.equals("beans")) {
            GameState.peanCount = num(f[1]);
        } else if (k.equals("capsule")) {
            int[] maps = new int[f.length - 1];
            for (int i = 1; i < f.length; i++) maps[i - 1] = num(f[i]);
            TileMap.capsuleMaps = maps;
        } else if (k.equals("chat")) {
            chat(f[1], rest(line, 2));
        } else if (k.equals("hp")) {
            Player p = GameState.findPlayerById(num(f[1]));
            if (p == null && Player.getPet() != null && Player.getPet().charId == num(f[1])) p = Player.getPet();
            if (p != null) {
                setHp(p, lnum(f[2]), p.maxHp);
                p.mp = lnum(f[3]);
            }
        } else if (k.equals("pos")) {
            Player p = GameState.findPlayerById(num(f[1]));
            if (p != null) {
                p.x = num(f[2]);
                p.y = num(f[3]);
            }
        } else if (k.equals("mobhp")) {
            for (int i = 0; i < GameState.monsters.size(); i++) {
                Monster m = (Monster) GameState.monsters.elementAt(i);
                if (m.index == num(f[1])) {
                    m.hp = lnum(f[2]);
                    m.dead = m.hp <= 0;
                    m.status = m.dead ? 0 : 5;
                }
            }
        } else if (k.equals("pick")) {
            for (int i = GameState.groundItems.size() - 1; i >= 0; i--) {
                if (((GroundItem) GameState.groundItems.elementAt(i)).itemId == num(f[1])) {
                    GameState.groundItems.removeElementAt(i);
                }
            }
        } else if (k.equals("empty")) {
            container(f[1])[num(f[2])] = null;
        } else if (k.equals("flag")) {
            Player p = GameState.findPlayerById(num(f[1]));
            if (p != null) p.flagType = num(f[2]);
        } else if (k.equals("confirm")) {
            Integer slot = new Integer(num(f[1]));
            Screen.showConfirm(rest(line, 2), new MenuItem(Strings.confirmLabel, this, 1, slot),
                    new MenuItem(Strings.cancelLabel, this, 0, slot));
        } else if (k.equals("panel")) {
            Zone z = new Zone();
            z.slot = num(f[1]);
            z.ready = true;
            Screen.zone = z;
        } else {
            System.out.println("unknown server line: " + line);
        }
    }

    /** The sale confirm box's buttons: both close it, yes sells the bag slot. */
    public void onMenuItem(int id, Object slot) {
        Screen.closeDialog();
        if (id == 1) PacketSender.getInstance().sendSlotAction((byte) 1, (byte) 1, ((Integer) slot).shortValue());
    }

    /** The own character's bag, body or box. */
    private static Item[] container(String where) {
        Player me = Player.getMe();
        return where.equals("body") ? me.bodyItems : where.equals("box") ? me.boxItems : me.items;
    }

    /** Shows a chat line; a boss notice becomes a BossAnnouncement, a character's talk goes to the pet helper. */
    private void chat(String name, String text) {
        GameState.notifier.show(name + ": " + text, 1);
        if (BossAnnouncement.addFromChat(text)) return;
        Player speaker = Player.getPet() != null && name.equals(Player.getPet().name) ? Player.getPet() : null;
        for (int i = 0; speaker == null && i < GameState.characters.size(); i++) {
            Player p = (Player) GameState.characters.elementAt(i);
            if (name.equals(p.name)) speaker = p;
        }
        if (speaker != null && Player.getMe() != null) PetAutomation.getInstance().onMessage(text, speaker);
    }

    private static void setHp(Player p, long hp, long maxHp) {
        p.hp = hp;
        p.maxHp = maxHp;
        p.hpPercent = maxHp > 0 ? (int) (hp * 100 / maxHp) : 0;
        p.dead = hp <= 0;
    }

    /** Leaves the current map: its characters (but the pet), monsters, items, waypoints, panel go. */
    private static void clearMap() {
        Screen.zone = new Zone();
        GameState.characters.removeAllElements();
        GameState.monsters.removeAllElements();
        GameState.npcs.removeAllElements();
        GameState.groundItems.removeAllElements();
        GameState.mapItems.removeAllElements();
        TileMap.waypoints.removeAllElements();
        TileMap.capsuleMaps = null;
        Player pet = Player.getPet();
        if (pet != null) GameState.characters.addElement(pet);
        Player me = Player.getMe();
        if (me != null) me.resetTargets();
    }

    private static int num(String s) {
        return Integer.parseInt(s);
    }

    private static long lnum(String s) {
        return Long.parseLong(s);
    }

    /** The line from its n-th field on (a name or text with spaces). */
    static String rest(String line, int n) {
        int at = 0;
        for (int i = 0; i < n; i++) {
            at = line.indexOf(' ', at) + 1;
            if (at == 0) return "";
        }
        return line.substring(at);
    }
}

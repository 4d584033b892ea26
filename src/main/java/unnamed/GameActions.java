/*
 * Static helpers that act for the local player through PacketSender, using inventory items,
 * attacking or focusing monsters and closing dialogs, plus read-only checks on inventory slots,
 * player names and the map level. processPending settles one PendingAction and removes it from the
 * shared pending list.
 */
package unnamed;

public class GameActions {
    /**
     * Uses only the first inventory item whose info id matches, sending its own slot field rather
     * than the array index; any exception, including a missing local player, is printed and
     * ignored.
     */
    public static void useItemById(int itemId) {
        try {
            Player player = Player.getLocal();
            Item[] inventory = player.items;

            for (int i = 0; i < inventory.length; i++) {
                Item item = inventory[i];
                if (item != null && item.info.id == itemId) {
                    PacketSender.getInstance().sendItemUse((byte) 0, (byte) 1, (byte) item.slot, (short) -1);
                    break;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Focuses the monster and sends it as the attack target, at most once per the selected skill's
     * cooldown plus 100 ms, the same gate AutoTrain uses for its own attack.
     */
    public static void attackMonster(Monster monster) {
        Player player = Player.getLocal();
        if (player == null || monster == null) {
            return;
        }
        SkillInstance skill = player.selectedSkill;
        long now = Clock.now();
        if (skill != null) {
            if (now - skill.lastUsedAt < skill.delay + 100) {
                return;
            }
            skill.lastUsedAt = now;
        }
        player.focusedMonster = monster;
        ItemList monsters = new ItemList("");
        monsters.addElement(monster);
        PacketSender.getInstance().sendTargetList(monsters, new ItemList(""), -1);
    }

    /**
     * Done type 0 actions close the dialog and mark the session ready; other done actions copy
     * newValue into the local player's y only if a move was requested, then clear the request.
     * Undone actions do the same for the player found by playerId, type 0 copying newValue only
     * when flag is set. In every path the action is removed and true is returned.
     */
    public static boolean processPending(PendingAction action) {
        if (action.done) {
            if (action.type == 0) {
                DialogManager.dialogOpen = false;
                Player.sessionReady = true;
                PendingAction.pending.removeElement(action);
            } else {
                if (Player.getLocal().moveRequested) {
                    action.value = action.newValue;
                    Player.getLocal().y = action.value;
                }
                Player.getLocal().moveRequested = false;
            }
        } else {
            Player player = GameState.findPlayerById(action.playerId);
            if (player != null) {
                if (action.type == 0) {
                    if (action.flag) {
                        action.value = action.newValue;
                    }
                } else {
                    if (player.moveRequested) {
                        action.value = action.newValue;
                        player.y = action.value;
                    }
                    player.moveRequested = false;
                }
            }
        }
        PendingAction.pending.removeElement(action);
        return true;
    }

    /**
     * Returns the array index of the first inventory item whose id is in targetItemIds, or -1;
     * slots are scanned in order, so with id 5 at slot 2, id 7 at slot 0 and targets {5, 7}, the
     * result is 0.
     */
    public static byte findSlotOf(short[] targetItemIds) {
        Player player = Player.getLocal();
        int length = player.items.length;
        for (byte slot = 0; slot < length; slot++) {
            Item item = player.items[slot];
            if (item != null) {
                for (int i = 0; i < targetItemIds.length; i++) {
                    if (item.info.id == targetItemIds[i]) {
                        return slot;
                    }
                }
            }
        }
        return -1;
    }

    /**
     * True only for a visible, non-ghost player whose non-empty name starts with an uppercase
     * letter, is not the fixed excluded name and does not start with # or $.
     */
    public static boolean isPlayerName(Player player) {
        if (player == null || StringUtil.isEmpty(player.name)) {
            return false;
        }
        if (player.isHidden || player.ghost) {
            return false;
        }
        String name = player.name;
        if (name.equals("Trọng tài") || name.startsWith("#") || name.startsWith("$")) {
            return false;
        }
        char firstChar = name.charAt(0);
        return Character.isUpperCase(firstChar);
    }

    public static boolean isInLevelRange() {
        int level = TileMap.level;
        return level >= 85 && level <= 91;
    }
    
    public static void sendPacket(Entity entity) {
        GameState.getConnection().send(entity);
    }

    public static void cancelAction() {
        DialogManager.closeDialog((byte) 0);
        PacketSender.getInstance().refresh();
        Player.loginBlocked = false;
    }
    
    public static void selectMobById(int mobId) {
        try {
            for (int i = 0; i < GameState.monsters.size(); i++) {
                Monster mob = (Monster) GameState.monsters.elementAt(i);
                if (mob.getInfo().id == mobId) {
                    Player.getLocal().focusedMonster = mob;
                    MoveHelper.moveTo(mob.x, mob.y - 3);
                    break;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}

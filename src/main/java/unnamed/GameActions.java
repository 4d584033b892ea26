package unnamed;

public class GameActions {
    public static void useItemById(int itemId) {
        try {
            Player player = Player.getLocal();
            Item[] inventory = player.inventory;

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

    public static boolean processPending(PendingAction action) {
        if (action.done) {
            if (action.type == 0) {
                DialogManager.dialogOpen = false;
                Player.sessionReady = true;
                PendingAction.pending.removeElement(action);
            } else {
                if (Player.getLocal().moveRequested) {
                    action.value = action.newValue;
                    Player.getLocal().posY = action.value;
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
                        player.posY = action.value;
                    }
                    player.moveRequested = false;
                }
            }
        }
        PendingAction.pending.removeElement(action);
        return true;
    }

    public static byte findSlotOf(short[] targetItemIds) {
        Player player = Player.getLocal();
        int length = player.inventory.length;
        for (byte slot = 0; slot < length; slot++) {
            Item item = player.inventory[slot];
            if (item != null) {
                for (int i = 0; i < targetItemIds.length; i++) {
                    if (item.info.id == targetItemIds[i]) {
                        return slot;
                    }
                }
            }
        }
        return (byte) -1;
    }

    public static boolean isPlayerName(Player player) {
        if (player == null || StringUtil.isEmpty(player.name)) {
            return false;
        }
        if (player.hidden || player.ghost) {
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
        int level = GameState2.level;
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
            for (int i = 0; i < GameState.mobs.size(); i++) {
                Mob mob = (Mob) GameState.mobs.elementAt(i);
                if (mob.def.id == mobId) {
                    Player.getLocal().selectedMob = mob;
                    MoveHelper.moveTo(mob.x, mob.y - 3);
                    break;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}

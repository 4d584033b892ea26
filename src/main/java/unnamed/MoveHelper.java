/*
 * Teleports the local player to pixel coordinates and reports the position through PacketSender,
 * and uses a specific inventory item when a given countdown timer is not running.
 */
package unnamed;

public class MoveHelper {
    public static void moveTo(int x, int y) {
        try {
            Player player = Player.getLocal();
            // Clearing moveTarget stops a pending walk from pulling the player away from the new
            // position; exceptions are printed and ignored.
            player.moveTarget = null;
            player.x = x;
            player.y = y;
            PacketSender.getInstance().sendPosition();

            // Without the ticket's effect, nudge one pixel and back so the new position is sent again.
            if (!hasTicketEffect()) {
                player.x = x;
                player.y = y + 1;
                PacketSender.getInstance().sendPosition();
                player.x = x;
                player.y = y;
                PacketSender.getInstance().sendPosition();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static boolean hasTicketEffect() {
        return CountdownTimer.hasTimer(4387);
    }

    public static void useTicketIfNeeded() {
        if (!CountdownTimer.hasTimer(4387)) {
            if (hasTicketEffect()) {
                return;
            }
            Player player = Player.getLocal();
            Item[] inventory = player.items;
            // Only the first item with info id 521 is used, and it is sent by its array index
            // rather than a slot field.
            for (int i = 0; i < inventory.length; i++) {
                Item item = inventory[i];
                if (item != null && item.info.id == 521) {
                    PacketSender.getInstance().sendItemUse((byte) 0, (byte) 1, (byte) i, (short) -1);
                    break;
                }
            }
        }
    }
}

// Stand-in for the game client's request sender: each request goes to the server as one text line "<request> <args...>".
package unnamed;

/**
 * Turns each client request into one text line, the request name followed by its arguments
 * separated by spaces, and hands it to ConnectionManager.get().send. String arguments are made
 * single tokens by replacing spaces with '_', except in sendChat. Target lists go as
 * comma-separated server keys, or "-" when empty.
 */
public class PacketSender {
    private static final PacketSender instance = new PacketSender();

    public static PacketSender getInstance() {
        return instance;
    }

    public static PacketSender get() {
        return getInstance();
    }

    private void send(String request) {
        ConnectionManager.get().send(request);
    }

    /** A string argument as one token: spaces become '_'. */
    private static String word(String s) {
        return s == null ? "" : s.replace(' ', '_');
    }

    /** The server keys of a target list (Monster.index, Player.charId), comma-separated ("-" when empty). */
    private static String ids(ItemList list) {
        StringBuffer sb = new StringBuffer();
        for (int i = 0; list != null && i < list.size(); i++) {
            Object o = list.elementAt(i);
            if (o == null) continue;
            if (sb.length() > 0) sb.append(',');
            if (o instanceof Monster) sb.append(((Monster) o).index);
            else sb.append(((Player) o).charId);
        }
        return sb.length() == 0 ? "-" : sb.toString();
    }

    public void sendLogin(String account, String password, String version, byte remember) {
        send("sendLogin " + word(account) + " " + word(password) + " " + word(version) + " " + remember);
    }

    /** Says a line in chat (the chat box's default listener, GameState). */
    public void sendChat(String text) {
        send("sendChat " + text);
    }

    public void sendKeepAlive() {
        send("sendKeepAlive");
    }

    public void refresh() {
        send("refresh");
    }

    public void sendItemUse(byte type, byte where, byte index, short template) {
        send("sendItemUse " + type + " " + where + " " + index + " " + template);
    }

    public void sendItemUse(byte where, byte index) {
        send("sendItemUse " + where + " " + index);
    }

    public void sendSkillUse(int skillId) {
        send("sendSkillUse " + skillId);
    }

    public void sendSkillMode(byte mode) {
        send("sendSkillMode " + mode);
    }

    /** Attacks or casts on the listed monsters and characters. */
    public void sendTargetList(ItemList monsters, ItemList characters, int type) {
        send("sendTargetList " + ids(monsters) + " " + ids(characters) + " " + type);
    }

    /** Reports the own character's position. */
    public void sendPosition() {
        Player me = Player.getMe();
        if (me != null) send("sendPosition " + me.x + " " + me.y);
    }

    public void changeZone(int zoneId) {
        send("changeZone " + zoneId);
    }

    public void requestZoneList() {
        send("requestZoneList");
    }

    /** Asks to enter map mapId (from a waypoint or a map list). */
    public void requestChangeMap(int mapId) {
        send("requestChangeMap " + mapId);
    }

    public void changeFlag(byte type, byte flag) {
        send("changeFlag " + type + " " + flag);
    }

    public void requestPickItem(int itemId) {
        send("requestPickItem " + itemId);
    }

    public void sendCommand(int command) {
        send("sendCommand " + command);
    }

    public void sendCommand(byte command, int arg) {
        send("sendCommand " + command + " " + arg);
    }

    public void sendAction(byte type, byte index) {
        send("sendAction " + type + " " + index);
    }

    public void sendMenuSelect(short menuId, byte option) {
        send("sendMenuSelect " + menuId + " " + option);
    }

    public void sendSlotAction(byte type, byte where, short index) {
        send("sendSlotAction " + type + " " + where + " " + index);
    }

    public void sendCast(short id, byte arg) {
        send("sendCast " + id + " " + arg);
    }

    public void sendRequest(int type, String text, int arg) {
        send("sendRequest " + type + " " + arg + " " + word(text));
    }

    public void sendDonate(int playerId) {
        send("sendDonate " + playerId);
    }

    public void requestPetInfo() {
        send("requestPetInfo");
    }

    public void reviveWithGems() {
        send("reviveWithGems");
    }

    public void sendQuickRequest() {
        send("sendQuickRequest");
    }

    public void inviteTrade(byte type, int playerId, byte option, int arg) {
        send("inviteTrade " + type + " " + playerId + " " + option + " " + arg);
    }
}

/*
 * A singleton feature that holds the chosen ids, the time each was last used and the time of the
 * last pass. showMenu lists each distinct bag item that has a positive iconId. onMenuItem flips
 * the picked id in itemIds, posts a notice, saves the list as comma-joined ids and rebuilds the
 * menu. onExit runs each frame once onEnter has activated the module, walks itemIds in their
 * chosen order and uses the first item that is due.
 */
package unnamed;

import java.util.Hashtable;

/**
 * The Auto item menu: bag items whose use starts an effect timer (ItemTemplate.iconId, the timer
 * type) can be chosen to keep in use. Each second, a chosen item whose effect timer no longer runs
 * is used again, one item per pass and each at most once in 5 s. The choice is persisted under
 * "autoitem.ids" and loaded by ModSettings.load().
 */
public class AutoItemModule extends Feature implements ActionHandler {
    private static AutoItemModule instance;

    /**
     * Integer ids in the order picked; this order decides which due item a pass uses, since the
     * pass stops at the first use.
     */
    public ObjectList itemIds = new ObjectList();
    /**
     * Maps an Integer id to the Long time of its last use, so a pass within 5 s of a use skips
     * that item even when no timer runs for it.
     */
    private final Hashtable lastUse = new Hashtable();
    private long lastPass;

    private AutoItemModule() {
    }

    public static AutoItemModule getInstance() {
        if (instance == null) {
            instance = new AutoItemModule();
        }
        return instance;
    }

    public static AutoItemModule getSharedInstance() {
        return getInstance();
    }

    protected void onEnter() {
        activate();
    }

    protected void onExit() {
        Player player = Player.current();
        long now = Clock.now();
        // A missing player or empty list returns before lastPass is set, so a later frame that has
        // both runs at once rather than waiting 1000 ms.
        if (player == null || itemIds.size() == 0 || now - lastPass < 1000L) {
            return;
        }
        lastPass = now;
        for (int i = 0; i < itemIds.size(); i++) {
            Integer id = (Integer) itemIds.get(i);
            Long used = (Long) lastUse.get(id);
            // Example: used at 10000 and now 14000 gives 4000 < 5000, so the item is skipped; at
            // 15000 it is eligible again.
            if (used != null && now - used.longValue() < 5000L) {
                continue;
            }
            Item item = findInBag(player, id.intValue());
            // An id not found in the bag, or whose timer is running, is passed over and the loop
            // tries the next id.
            if (item != null && !CountdownTimer.hasTimer(item.info.iconId)) {
                GameActions.useItemById(id.intValue());
                // Recording the use and returning at once limits each pass to one item.
                lastUse.put(id, new Long(now));
                return;
            }
        }
    }

    /**
     * Returns the first slot whose template id matches, or null; a null items array also gives
     * null.
     */
    private Item findInBag(Player player, int id) {
        for (int i = 0; player.items != null && i < player.items.length; i++) {
            Item item = player.items[i];
            if (item != null && item.info != null && item.info.id == id) {
                return item;
            }
        }
        return null;
    }

    public void showMenu() {
        MenuBuilder menu = MenuBuilder.getInstance().reset().setTitle("Auto item");
        ObjectList listed = new ObjectList();
        Player player = Player.current();
        for (int i = 0; player != null && player.items != null && i < player.items.length; i++) {
            Item item = player.items[i];
            if (item == null || item.info == null || item.info.iconId <= 0) {
                continue;
            }
            Integer id = new Integer(item.info.id);
            // Several slots can hold the same template; listed keeps one row per id.
            if (!listed.contains(id)) {
                listed.add(id);
                menu.addItem(item.info.name, itemIds.contains(id) ? "Bật" : "Tắt", 1, id);
            }
        }
        menu.addItem("Quay lại", "", 99, null);
        menu.setListener(this).show();
    }

    public void onMenuItem(int action, Object data) {
        if (action == 1) {
            // The index before the change also picks the notice text: -1 means the id was just
            // added, so the notice reads Bật.
            int index = itemIds.indexOf(data);
            if (index >= 0) {
                itemIds.removeAt(index);
            } else {
                itemIds.add(data);
            }
            // Looked up only for the notice; an item no longer in the bag leaves its name empty.
            Item item = findInBag(Player.current(), ((Integer) data).intValue());
            GameState.notifier.show("Auto item " + (item != null ? item.info.name : "") + ": "
                    + (index < 0 ? "Bật" : "Tắt"), 0);
            saveSettings();
            showMenu();
        } else if (action == 99) {
            HudMenu.getInstance().showProMenu();
        }
    }

    void loadSettings() {
        itemIds.clear();
        // Each part is trimmed and parsed; a part that is not a number is skipped, so the list
        // keeps only the readable ids.
        String[] parts = StringUtil.split(Prefs.getString("autoitem.ids", ""), ',');
        for (int i = 0; i < parts.length; i++) {
            try {
                itemIds.add(new Integer(Integer.parseInt(parts[i].trim())));
            } catch (NumberFormatException e) {
                // empty or damaged entry
            }
        }
    }

    /**
     * Joins the ids with commas and no spaces. For example, 211 and 35 give "211,35", and an empty
     * list stores "", which loadSettings reads back.
     */
    private void saveSettings() {
        StringBuffer text = new StringBuffer();
        for (int i = 0; i < itemIds.size(); i++) {
            if (i > 0) {
                text.append(',');
            }
            text.append(itemIds.get(i));
        }
        Prefs.putString("autoitem.ids", text.toString());
    }
}

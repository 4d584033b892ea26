package unnamed;

/**
 * One row of a SettingsScreen: the label on the left, the value on the right, and the id and data
 * handed to the listener when the row is picked (only while enabled).
 */
public class MenuEntry {
    public final String label;
    public final String value;
    public final int actionId;
    public final Object data;
    public boolean enabled;

    public MenuEntry(String label, String value, int actionId, Object data, boolean enabled) {
        this.label = label;
        this.value = value;
        this.actionId = actionId;
        this.data = data;
        this.enabled = enabled;
    }
}

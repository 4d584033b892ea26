package unnamed;

/**
 * Loads the persisted choices of the modules that keep lists rather than toggles. ModManager
 * calls load() once, after every module's init has run.
 */
public class ModSettings {
    public static void load() {
        SkillManager.getInstance().loadSettings();
        AutoItemModule.getInstance().loadSettings();
    }
}

/*
 * Owns the mod modules. registerAll builds the singleton, registers each module in a fixed order,
 * then loads the stored settings of three static features. Registration initialises a module
 * before indexing it by class and by name, then announces it on the manager's event bus. updateAll
 * runs update on each active module in registration order.
 */
package unnamed;

public class ModManager {
    private static ModManager instance;
    private ObjectList modules = new ObjectList();
    private ObjectMap modsByClass = new ObjectMap();
    private ObjectMap modsByName = new ObjectMap();
    private EventBus eventBus = new EventBus();
    
    private ModManager() {
    }
    
    public static ModManager getInstance() {
        if (instance == null) {
            instance = new ModManager();
        }
        return instance;
    }
    
    public static void registerAll() {
        ModManager manager = getInstance();
        
        manager.register(BattleState.getInstance());
        manager.register(SkillManager.getInstance());
        manager.register(AutoSkill.getInstance());
        manager.register(AutoTrain.getInstance());
        manager.register(PetAutomation.getInstance());
        manager.register(PeanManager.getInstance());
        manager.register(AutoPickupModule.getInstance());
        manager.register(AutoItemModule.getInstance());
        manager.register(BossHunt.getInstance());
        manager.register(AutoNavigator.getInstance());
        manager.register(AutoMove.getInstance());
        manager.register(AutoUseModule.getInstance());
        manager.register(HudMenu.getInstance());
        
        ModSettings.load();
        GraphicsReducer.loadSetting();
        CpuSpeedToggle.loadSettings();
    }
    
    public void register(Module module) {
        try {
            // init runs first, so if it throws the module is kept out of the list and both maps,
            // and the error is only printed.
            module.init();
            modules.add(module);
            modsByClass.put(module.getClass(), module);
            // A second module with the same class or name replaces the earlier one in that map,
            // but both stay in the update list.
            modsByName.put(module.getName(), module);
            eventBus.post("module:registered", module);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    public void updateAll() {
        // A module that throws in isActive or update is reported and skipped for this pass only;
        // the modules after it still run.
        for (int i = 0; i < modules.size(); i++) {
            Module module = (Module) modules.get(i);
            try {
                if (module.isActive()) {
                    module.update();
                }
            } catch (Exception e) {
                System.err.println("[ModManager] Update error: " + module.getName());
                e.printStackTrace();
            }
        }
    }
}

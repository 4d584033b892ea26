/*
 * A singleton that keeps the Auto Train skill list and does no per-frame work, as onEnter never
 * calls activate and onExit is empty. openSkillMenu builds one row per own skill, with the Integer
 * skill id as data. onMenuItem toggles that id, saves the list and rebuilds the menu, and
 * loadSettings restores the saved string.
 */
package unnamed;

/**
 * The skills Auto Train casts (skillIds, Integer skill ids in the order chosen). openSkillMenu()
 * lists the own skills, and picking one adds or removes it. The choice is persisted under
 * "train.skillIds" and loaded by ModSettings.load().
 */
public class SkillManager extends Feature implements ActionHandler {
    private static SkillManager instance;

    /**
     * The menu never adds an id twice, since picking an id already present removes it instead.
     */
    public ObjectList skillIds = new ObjectList();

    private SkillManager() {
    }

    public static SkillManager getInstance() {
        if (instance == null) {
            instance = new SkillManager();
        }
        return instance;
    }

    public static SkillManager getSharedInstance() {
        return getInstance();
    }

    protected void onEnter() {
    }

    protected void onExit() {
    }

    public void openSkillMenu() {
        MenuBuilder menu = MenuBuilder.getInstance().reset().setTitle("Cài Đặt Skill");
        for (int i = 0; i < GameState.skills.length; i++) {
            SkillInstance skill = GameState.skills[i];
            // Empty slots and skills without a template get no row; a chosen id whose skill is
            // missing stays in skillIds but cannot be toggled here.
            if (skill == null || skill.item == null) {
                continue;
            }
            Integer id = new Integer(skill.item.id);
            menu.addItem(skill.item.name, skillIds.contains(id) ? "Bật" : "Tắt", 1, id);
        }
        menu.addItem("Quay lại", "", 99, null);
        menu.setListener(this).show();
    }

    public void onMenuItem(int action, Object data) {
        if (action == 1) {
            // Removing an id keeps the rest in their picked order; a new id goes to the end.
            int index = skillIds.indexOf(data);
            if (index >= 0) {
                skillIds.removeAt(index);
            } else {
                skillIds.add(data);
            }
            saveSettings();
            openSkillMenu();
        } else if (action == 99) {
            AutoTrain.getInstance().showMenu();
        }
    }

    void loadSettings() {
        skillIds.clear();
        String[] parts = StringUtil.split(Prefs.getString("train.skillIds", ""), ',');
        for (int i = 0; i < parts.length; i++) {
            try {
                skillIds.add(new Integer(Integer.parseInt(parts[i].trim())));
            } catch (NumberFormatException e) {
                // empty or damaged entry
            }
        }
    }

    /**
     * Stored as comma-joined ids, for example "12,4", which is the form loadSettings splits and
     * parses.
     */
    private void saveSettings() {
        StringBuffer text = new StringBuffer();
        for (int i = 0; i < skillIds.size(); i++) {
            if (i > 0) {
                text.append(',');
            }
            text.append(skillIds.get(i));
        }
        Prefs.putString("train.skillIds", text.toString());
    }
}

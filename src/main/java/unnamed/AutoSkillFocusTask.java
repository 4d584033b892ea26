package unnamed;

class AutoSkillFocusTask extends TimedTask {
    final AutoSkill owner;

    AutoSkillFocusTask(AutoSkill s, long delay) {
        super(delay);
        owner = s;
    }

    @Override
    protected void execute() {
        owner.changeFocus();
        owner.unfreezeSkills();
    }
}

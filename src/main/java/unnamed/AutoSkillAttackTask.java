package unnamed;

class AutoSkillAttackTask extends TimedTask {
    final AutoSkill owner;

    AutoSkillAttackTask(AutoSkill s, long delay) {
        super(delay);
        owner = s;
    }

    @Override
    protected void execute() {
        if (owner.autoAttack) {
            owner.autoSkill();
        }
    }
}

package unnamed;

class AutoSkillPotaraTask extends TimedTask {
    final AutoSkill owner;

    AutoSkillPotaraTask(AutoSkill s, long delay) {
        super(delay);
        owner = s;
    }

    @Override
    protected void execute() {
        owner.runBongtai();
        owner.autoUsePotara();
    }
}

package unnamed;

class SkillUseTask extends TimedTask {
	
	final AutoTrain owner;
	
	SkillUseTask(AutoTrain parent, long interval) {
		super(interval);
		owner = parent;
	}
	
	@Override
	protected void execute() {
		// Uses the same gate as onExit, so skills never fire in battle or during pickup attacks.
		if (owner.enabled && !BattleState.isInBattle() && !AutoPickupModule.getSharedInstance().isAttacking()) {
			owner.useSkills(SkillManager.getInstance().skillIds);
		}
	}
}

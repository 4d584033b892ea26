package unnamed;

class SkillUseTask extends TimedTask {
	
	final AutoTrain owner;
	
	SkillUseTask(AutoTrain parent, long interval) {
		super(interval);
		owner = parent;
	}
	
	@Override
	protected void execute() {
		// Uses the same gate as onExit, so skills never fire while travelling or picking up.
		if (owner.enabled && !BattleState.isTravelling() && !AutoPickupModule.getSharedInstance().isPicking()) {
			owner.useSkills(SkillManager.getInstance().skillIds);
		}
	}
}

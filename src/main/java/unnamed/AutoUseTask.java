package unnamed;

class AutoUseTask extends TimedTask {

	final AutoUseModule owner;

	AutoUseTask(AutoUseModule owner, long interval) {
		super(interval);
		this.owner = owner;
	}

	@Override
	protected void execute() {
		if (!AutoMove.getSharedInstance().isRunning() && !AutoNavigator.getSharedInstance().isRunning()) {
			if (owner.useItemEnabled) {
				MoveHelper.useTicketIfNeeded();
			}
		}
	}
}

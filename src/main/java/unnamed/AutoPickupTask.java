package unnamed;

class AutoPickupTask extends TimedTask {

	final AutoPickupModule owner;

	AutoPickupTask(AutoPickupModule owner, long interval) {
		super(interval);
		this.owner = owner;
	}

	@Override
	protected void execute() {
		owner.pickNearbyItems();
	}
}

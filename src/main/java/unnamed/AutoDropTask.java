package unnamed;

class AutoDropTask extends TimedTask {

	final AutoPickupModule owner;

	AutoDropTask(AutoPickupModule owner, long interval) {
		super(interval);
		this.owner = owner;
	}

	@Override
	protected void execute() {
		owner.autoDropItems();
	}
}

package unnamed;

class AutoHuntTask extends TimedTask {

	final PetAutomation owner;

	AutoHuntTask(PetAutomation owner, long interval) {
		super(interval);
		this.owner = owner;
	}

	@Override
	protected void execute() {
		if (owner.hasBossNearby()) {
			if (owner.avoidBoss && !owner.zoneSwitching) {
				owner.startZoneSwitch();
			}
		}
	}
}

/*
 * Timed task that asks its AutoTrain owner to use a heal potion once the player's hpPercent is 5
 * or less.
 */
package unnamed;

class HealTask extends TimedTask {
	
	final AutoTrain owner;
	
	HealTask(AutoTrain parent, long interval) {
		super(interval);
		owner = parent;
	}
	
	@Override
	protected void execute() {
		if (Player.current() == null) return;
		
		if (Player.current().hpPercent <= 5) {
			owner.useHealPotion();
		}
	}
}

/*
 * Timed task that calls moveToTarget while its AutoTrain owner is enabled and not travelling or
 * picking up, then sets flagged on every non-null monster, whether or not hunting is on.
 */
package unnamed;

class TargetRefreshTask extends TimedTask {
	
	final AutoTrain owner;
	
	TargetRefreshTask(AutoTrain parent, long interval) {
		super(interval);
		owner = parent;
	}
	
	@Override
	protected void execute() {
		if (owner.enabled && !BattleState.isTravelling() && !AutoPickupModule.getSharedInstance().isPicking()) {
			owner.moveToTarget();
		}
		
		// Set the flag on every monster
		ItemList monsters = GameState.monsters;
		if (monsters == null) return;
		
		for (int i = monsters.size() - 1; i >= 0; i--) {
			Monster monster = (Monster) monsters.elementAt(i);
			if (monster != null) {
				monster.flagged = true;
			}
		}
	}
}

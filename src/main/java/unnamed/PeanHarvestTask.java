/*
 * Timed task for PeanManager; each run calls harvestPean only while the owner's harvestEnabled
 * flag is set.
 */
package unnamed;

class PeanHarvestTask extends TimedTask {
    final PeanManager owner;

    PeanHarvestTask(PeanManager owner, long intervalMillis) {
        super(intervalMillis);
        this.owner = owner;
    }

    @Override
    protected void execute() {
        if (this.owner.harvestEnabled) {
            this.owner.harvestPean();
        }
    }
}

/*
 * Timed task for PeanManager; each run calls requestPean only while the owner's requestEnabled
 * flag is set.
 */
package unnamed;

class PeanRequestTask extends TimedTask {
    final PeanManager owner;

    PeanRequestTask(PeanManager owner, long intervalMillis) {
        super(intervalMillis);
        this.owner = owner;
    }

    @Override
    protected void execute() {
        if (this.owner.requestEnabled) {
            this.owner.requestPean();
        }
    }
}

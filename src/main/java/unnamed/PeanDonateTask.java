/*
 * Timed task for PeanManager; each run calls donatePean only while the owner's donateEnabled flag
 * is set.
 */
package unnamed;

class PeanDonateTask extends TimedTask {
    final PeanManager owner;

    PeanDonateTask(PeanManager owner, long intervalMillis) {
        super(intervalMillis);
        this.owner = owner;
    }

    @Override
    protected void execute() {
        if (this.owner.donateEnabled) {
            this.owner.donatePean();
        }
    }
}

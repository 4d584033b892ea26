/*
 * Turns the pendingSummon flag set by onMessage into one attackNearestTarget call, then clears the
 * flag.
 */
package unnamed;

class SummonTask extends TimedTask {
    final PetAutomation feature;

    SummonTask(PetAutomation feat, long intervalMillis) {
        super(intervalMillis);
        this.feature = feat;
    }

    @Override
    protected void execute() {
        if (feature.pendingSummon) {
            feature.attackNearestTarget();
            // Cleared after the attempt, whether or not a target was hit, so one message gives one
            // attack.
            feature.pendingSummon = false;
        }
    }
}

/*
 * On each run, does the small up-and-down step of kokMove, but only while that toggle is on.
 */
package unnamed;

class KokTask extends TimedTask {
    final PetAutomation feature;

    KokTask(PetAutomation feat, long intervalMillis) {
        super(intervalMillis);
        this.feature = feat;
    }

    @Override
    protected void execute() {
        // kokMove checks the same flag again, so this check only saves the call.
        if (feature.autoKok) {
            feature.kokMove();
        }
    }
}

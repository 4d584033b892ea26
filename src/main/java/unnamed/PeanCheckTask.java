/*
 * Timed task for PeanManager; each run calls checkRestThreshold only when a current player exists
 * and that player's ready flag is false.
 */
package unnamed;

class PeanCheckTask extends TimedTask {
    final PeanManager owner;

    PeanCheckTask(PeanManager owner, long intervalMillis) {
        super(intervalMillis);
        this.owner = owner;
    }

    @Override
    protected void execute() {
        Player player = Player.current();
        if (player != null && !player.ready) {
            this.owner.checkRestThreshold();
        }
    }
}

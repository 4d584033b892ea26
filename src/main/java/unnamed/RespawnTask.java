/*
 * Timed task that calls refreshLock on its HudMenu each interval while targetLocked is true.
 */
package unnamed;

class RespawnTask extends TimedTask {
    final HudMenu owner;

    RespawnTask(HudMenu owner, long interval) {
        super(interval);
        this.owner = owner;
    }

    @Override
    protected void execute() {
        if (owner.targetLocked) owner.refreshLock();
    }
}

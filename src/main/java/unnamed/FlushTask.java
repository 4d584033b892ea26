/*
 * Timed task that calls removeOthers on its HudMenu each interval while removePlayers is set.
 */
package unnamed;

class FlushTask extends TimedTask {
    final HudMenu owner;

    FlushTask(HudMenu owner, long interval) {
        super(interval);
        this.owner = owner;
    }

    @Override
    protected void execute() {
        if (owner.removePlayers) owner.removeOthers();
    }
}

/*
 * Timed task that calls refreshTargets on its HudMenu each interval while showPlayerInfo is true.
 */
package unnamed;

class TickTask extends TimedTask {
    final HudMenu owner;

    TickTask(HudMenu owner, long interval) {
        super(interval);
        this.owner = owner;
    }

    @Override
    protected void execute() {
        if (owner.showPlayerInfo) owner.refreshTargets();
    }
}

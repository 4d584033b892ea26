/*
 * Base for periodic work: tick runs execute once the interval since the last run has passed. The
 * clock starts at construction, so the first run waits a full interval.
 */
package unnamed;

public abstract class TimedTask {
    private long intervalMillis;
    private long lastRunMillis;

    public TimedTask(long intervalMillis) {
        this.intervalMillis = intervalMillis;
        this.lastRunMillis = Clock.now();
    }

    final void tick(long now) {
        // an interval of 0 runs the task on every tick
        if (intervalMillis == 0 || (now - lastRunMillis) >= intervalMillis) {
            lastRunMillis = now;
            execute();
        }
    }

    protected abstract void execute();
}

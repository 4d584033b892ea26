/*
 * Timed task owned by one AutoOnOff; each run calls checkSchedule only while the owner's
 * autoOnOffEnabled flag is set.
 */
package unnamed;

class OnOffTask extends TimedTask {
    final AutoOnOff owner;

    OnOffTask(AutoOnOff owner, long intervalMillis) {
        super(intervalMillis);
        this.owner = owner;
    }

    @Override
    protected void execute() {
        if (this.owner.autoOnOffEnabled) {
            this.owner.checkSchedule();
        }
    }
}

/*
 * Uses a bean when the pet's HP or MP percent falls to its threshold, but only while both
 * thresholds are above 0, at least one bean is left and the pet is alive.
 */
package unnamed;

class PetBeanTask extends TimedTask {
    final PetAutomation feature;

    PetBeanTask(PetAutomation feat, long intervalMillis) {
        super(intervalMillis);
        this.feature = feat;
    }

    @Override
    protected void execute() {
        if (feature.hpThreshold <= 0 || feature.mpThreshold <= 0) return;
        if (GameState.peanCount <= 0) return;

        Player player = Player.getMyPet();
        if (player == null || player.hp <= 0) return;

        // Integer percent: hp 299 of maxHp 1000 gives 29, so with a threshold of 30 a bean is
        // used.
        int hpPercent = (int) (player.hp * 100 / player.maxHp);
        int mpPercent = (int) (player.mp * 100 / player.maxMp);

        // Either stat at or below its threshold is enough to use a bean.
        if (hpPercent <= feature.hpThreshold || mpPercent <= feature.mpThreshold) {
            GameState.getInstance().useBean();
        }
    }
}

/*
 * Checks the pet's power against the stored limit and exits the game once it is reached. A limit
 * of 0 or below turns the check off.
 */
package unnamed;

import main.GameMidlet;

class EscapeTask extends TimedTask {
    final PetAutomation feature;

    EscapeTask(PetAutomation feat, long intervalMillis) {
        super(intervalMillis);
        this.feature = feat;
    }

    @Override
    protected void execute() {
        // The limit is checked first, so a missing pet does not matter while the feature is off.
        if (feature.smThreshold <= 0 || Player.getMyPet() == null) return;
        if (Player.getMyPet().power >= feature.smThreshold) {
            GameMidlet.instance.exitGame();
        }
    }
}

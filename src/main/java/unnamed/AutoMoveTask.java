package unnamed;

class AutoMoveTask extends TimedTask {
    final AutoMove owner;

    AutoMoveTask(AutoMove m, long delay) {
        super(delay);
        owner = m;
    }

    @Override
    protected void execute() {
        switch (owner.state) {
            case 0:
                owner.decideState();
                break;
            case 1:
                owner.moveToMap();
                break;
            case 2:
                owner.attackTargets();
                break;
            case 3:
                owner.moveToMapAlt();
                break;
            case 4:
                owner.healAndAttack();
                break;
            case 5:
                owner.returnHome();
                break;
            default:
        }
    }
}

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
                owner.moveToHomeMap();
                break;
            case 2:
                owner.storeItems();
                break;
            case 3:
                owner.moveToShopMap();
                break;
            case 4:
                owner.sellItems();
                break;
            case 5:
                owner.returnToStart();
                break;
            default:
        }
    }
}

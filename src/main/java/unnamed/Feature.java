package unnamed;

/**
 * Base of the add-on's modules. ModManager calls init() once, which runs onEnter; a module that
 * calls activate() there is then updated each frame through onExit. pause() stops those updates
 * until resume().
 */
public abstract class Feature implements Module {
    private boolean active;
    private boolean paused;

    public void init() {
        onEnter();
    }

    public void update() {
        if (active && !paused) {
            onExit();
        }
    }

    public boolean isActive() {
        return active && !paused;
    }

    /**
     * True once the module has been activated, paused or not.
     */
    public boolean isEnabled() {
        return active;
    }

    protected void activate() {
        active = true;
    }

    public void pause() {
        if (!paused) {
            paused = true;
            onPause();
        }
    }

    public void resume() {
        if (paused) {
            paused = false;
            onResume();
        }
    }

    public String getName() {
        String name = getClass().getName();
        return name.substring(name.lastIndexOf('.') + 1);
    }

    /** Runs once from init(). */
    protected abstract void onEnter();

    /** Runs every frame while the module is active and not paused. */
    protected abstract void onExit();

    protected void onPause() {
    }

    protected void onResume() {
    }
}

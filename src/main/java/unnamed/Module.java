/*
 * Contract that ModManager registers, initialises once and updates while active.
 */
package unnamed;

public interface Module {
    void init();
    void update();
    boolean isActive();
    String getName();
}

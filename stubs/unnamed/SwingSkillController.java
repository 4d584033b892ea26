// Stand-in for the game client's current swing (map-guard) state: the map the guard swing belongs to.
package unnamed;

public class SwingSkillController {
    /** Id of the map whose guard is active, -1 when none. */
    public static int currentId = -1;
}

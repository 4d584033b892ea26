// Stand-in for the game client's skill lookup key (a skill template id).
package unnamed;

public class SkillRequest {
    public byte id;
}

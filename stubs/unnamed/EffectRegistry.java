// Stand-in for the game client's effect animations: the frame counter they animate by.
package unnamed;

public class EffectRegistry {
    /** Advanced by screens that animate effects; effects pick their frame from it. */
    public static int frameCount;
}

// Stand-in for the game client's wait dialog (the box shown while a server answer is awaited).
package unnamed;

public class DialogManager {
    public static boolean dialogOpen;
    /** Why the last wait dialog was closed (0 = cancelled by the user). */
    public static byte closeReason;

    public static void closeDialog(byte reason) {
        dialogOpen = false;
        closeReason = reason;
    }
}

/*
 * Plain mutable holder of one account's credentials, list position and display flags.
 */
package unnamed;

public final class AccountEntry {
    public String username;
    public String password;
    public int index;
    public boolean visible;
    public boolean editable;
}

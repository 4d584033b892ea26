/*
 * Lists, adds, edits, deletes and logs into saved accounts, keeping them in static arrays that are
 * persisted as one byte blob in ParamStore. The screen has two modes: a scrolling list with an
 * extra "add" row, and an editor with username and password fields. Input and menu callbacks
 * change the arrays through upsertAccount and removeAt, then call saveAccounts and refresh. The
 * screen uses refresh and layout to recompute geometry, and must call layout before ensureVisible
 * because the scroll clamp depends on visibleRows. The static saveAccount lets other code record a
 * login without opening the screen.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

public final class AccountScreen extends BaseScreen implements ActionHandler {

    /**
     * Action ids passed to each MenuItem and dispatched in onMenuItem.
     */
    private static final int ACTION_LEFT = 7101, ACTION_BACK = 7102,
            ACTION_SAVE = 7103, ACTION_RESET = 7104,
            ACTION_LOGIN = 7105, ACTION_EDIT = 7106,
            ACTION_DELETE = 7107, ACTION_CONFIRM_DELETE = 7108, ACTION_CANCEL = 7109;

    /**
     * Lazily created singleton, so list state survives between openings.
     */
    private static AccountScreen instance;
    /**
     * Capacity 10 matches the cap enforced by loadAccounts and upsertAccount; slots at or past
     * accountCount are unused.
     */
    private static String[] accountNames = new String[10];
    private static String[] passwords = new String[10];
    private static int accountCount;

    private final TextField usernameField = new TextField();
    private final TextField passwordField = new TextField();
    private final MenuItem selectButton;
    private final MenuItem backButton;
    private final MenuItem saveButton;
    private final MenuItem resetButton;

    // mode 0 = account list, mode 1 = account editor
    private int mode, selectedIndex, scrollOffset, visibleRows, editIndex;
    /**
     * Username of the remembered login, used to tag its row and to keep ParamStore in sync after
     * edits or deletes.
     */
    private String currentAccount;
    /**
     * Pixel geometry recomputed by layout for the current mode and screen size.
     */
    private int panelX, panelY, panelWidth, panelHeight, listX, listY, listWidth;

    private AccountScreen() {
        usernameField.setInputType(0);
        passwordField.setInputType(2);
        usernameField.height = rowHeight + 2;
        passwordField.height = rowHeight + 2;
        usernameField.label = "Tài khoản";
        passwordField.label = Strings.passwordLabel;
        selectButton = new MenuItem("Chọn", this, ACTION_LEFT, null);
        backButton = new MenuItem(Strings.backLabel, this, ACTION_BACK, null);
        saveButton = new MenuItem(Strings.saveLabel, this, ACTION_SAVE, null);
        resetButton = new MenuItem(Strings.resetLabel, this, ACTION_RESET, null);
    }

    public static AccountScreen getInstance() {
        if (instance == null) instance = new AccountScreen();
        return instance;
    }

    /**
     * Reloads from storage on every open so accounts added through saveAccount appear, and
     * preselects the remembered login, or row 0 when it is absent.
     */
    public void open() {
        loadAccounts();
        currentAccount = ParamStore.getString("acc");
        selectedIndex = Math.max(0, indexOf(currentAccount));
        scrollOffset = 0;
        refresh();
        super.onClose();
    }

    @Override
    public void onClose() {
        layout();
        super.onClose();
    }

    /**
     * Trims both values and ignores null or blank input. It reloads before upserting so the
     * in-memory arrays are not stale, then writes the whole list back.
     */
    public static void saveAccount(String username, String password) {
        if (username == null || password == null || username.trim().length() == 0 || password.trim().length() == 0) return;
        loadAccounts();
        upsertAccount(username.trim(), password.trim(), -1);
        saveAccounts();
    }

    /**
     * The stored format is a count byte followed by UTF username/password pairs, and at most 10
     * pairs are read. If reading fails, the exception is printed and the pairs read before the
     * failure are kept.
     */
    private static void loadAccounts() {
        accountCount = 0;
        byte[] data = ParamStore.getBytes("accList_2HT");
        if (data != null) {
            try {
                DataInputStream stream = new DataInputStream(new ByteArrayInputStream(data));
                byte count = stream.readByte();
                for (int i = 0; i < count && accountCount < 10; i++) {
                    accountNames[accountCount] = stream.readUTF();
                    passwords[accountCount] = stream.readUTF();
                    accountCount++;
                }
                stream.close();
            } catch (Exception e) { e.printStackTrace(); }
        }
        // Fall back to the single remembered login
        if (accountCount == 0) {
            String account = ParamStore.getString("acc");
            String password = ParamStore.getString("pass");
            if (account != null && password != null && account.length() != 0 && password.length() != 0) {
                accountNames[0] = account;
                passwords[0] = password;
                accountCount = 1;
            }
        }
    }

    /**
     * Writes the same layout loadAccounts reads; the count fits in one byte because accountCount
     * never exceeds 10.
     */
    private static void saveAccounts() {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            DataOutputStream stream = new DataOutputStream(bytes);
            stream.writeByte(accountCount);
            for (int i = 0; i < accountCount; i++) {
                stream.writeUTF(accountNames[i]);
                stream.writeUTF(passwords[i]);
            }
            stream.close();
            ParamStore.setBytes("accList_2HT", bytes.toByteArray());
        } catch (Exception e) { e.printStackTrace(); }
    }

    /**
     * Exact, case-sensitive match; returns -1 for null or an unknown name.
     */
    private static int indexOf(String name) {
        if (name != null) {
            for (int i = 0; i < accountCount; i++) {
                if (accountNames[i].equals(name)) return i;
            }
        }
        return -1;
    }

    /**
     * Shifts later entries down one slot and nulls the freed last slot. The index must be below
     * accountCount.
     */
    private static void removeAt(int index) {
        for (int i = index; i < accountCount - 1; i++) {
            accountNames[i] = accountNames[i + 1];
            passwords[i] = passwords[i + 1];
        }
        accountCount--;
        accountNames[accountCount] = null;
        passwords[accountCount] = null;
    }

    /**
     * A slot of 0 or more overwrites that entry, and a slot of -1 adds a new one. Either way a
     * username is never stored twice. Example: names [a,b,c], editing slot 2 to "a" removes index
     * 0, giving [b,c], shifts the slot to 1, and returns 1 with [b,a].
     */
    private static int upsertAccount(String username, String password, int slot) {
        int existing = indexOf(username);
        if (slot >= 0) {
            if (existing >= 0 && existing != slot) {
                removeAt(existing);
                // Removing an earlier duplicate moves the edited entry down one place.
                if (existing < slot) slot--;
            }
            accountNames[slot] = username;
            passwords[slot] = password;
            return slot;
        }
        // Adding a name that already exists only replaces its password.
        if (existing >= 0) {
            passwords[existing] = password;
            return existing;
        }
        // When full, the oldest entry at index 0 is dropped to make room.
        if (accountCount >= 10) removeAt(0);
        accountNames[accountCount] = username;
        passwords[accountCount] = password;
        return accountCount++;
    }

    // One extra row for "add account" while the list is not full
    private int entryCount() {
        // Example: 3 accounts give 4 rows; 10 accounts give 10 rows and no add row.
        return accountCount < 10 ? accountCount + 1 : accountCount;
    }

    /**
     * Returns to list mode and discards any editor state. It clamps selectedIndex because deletes
     * can shorten the list.
     */
    private void refresh() {
        mode = 0;
        usernameField.focused = false;
        passwordField.focused = false;
        leftButton = selectButton;
        rightButton = backButton;
        focusedField = null;
        if (selectedIndex >= entryCount()) selectedIndex = entryCount() - 1;
        layout();
        ensureVisible(selectedIndex);
    }

    /**
     * An index of -1 opens an empty editor for a new account. While the on-screen keyboard flag is
     * set, no field starts focused.
     */
    private void openEditor(int index) {
        mode = 1;
        editIndex = index;
        if (index >= 0) {
            usernameField.setText(accountNames[index]);
            passwordField.setText(passwords[index]);
        } else {
            usernameField.setText("");
            passwordField.setText("");
        }
        usernameField.focused = true;
        passwordField.focused = false;
        if (Screen.keyboardVisible) usernameField.focused = false;
        leftButton = saveButton;
        rightButton = resetButton;
        layout();
    }

    private void layout() {
        // The panel is 180 px wide on screens at least 200 px wide and 160 px otherwise, always
        // centred horizontally.
        panelWidth = Screen.width >= 200 ? 180 : 160;
        panelX = Screen.width / 2 - panelWidth / 2;
        listX = panelX + 8;
        listWidth = panelWidth - 16;
        int bottom = Screen.height - bottomMargin - 8;
        if (mode == 1) {
            panelHeight = 105;
            panelY = Screen.centerY - 40;
            // Moves the fixed-height editor up so it ends above the bottom margin, but never above
            // y=5.
            if (panelY + panelHeight > bottom) panelY = Math.max(5, bottom - panelHeight);
            int fieldWidth = panelWidth - 20;
            usernameField.width = fieldWidth;
            passwordField.width = fieldWidth;
            usernameField.x = panelX + 10;
            usernameField.y = panelY + 30;
            passwordField.x = panelX + 10;
            passwordField.y = usernameField.y + 35;
        } else {
            // Rows are 18 px and the title and padding take 34 px. Example: bottom=200 gives
            // (200-5-34)/18 = 8 rows at most; with 3 accounts, visibleRows is 4 and panelHeight is
            // 34+72 = 106.
            int max = Math.max(1, (bottom - 5 - 34) / 18);
            visibleRows = Math.min(entryCount(), max);
            panelHeight = 34 + visibleRows * 18;
            panelY = Math.max(5, Math.min(Screen.centerY - panelHeight / 2, bottom - panelHeight));
            listY = panelY + 26;
        }
    }

    /**
     * Scrolls just enough to bring the index into the window, then clamps to [0,
     * entryCount-visibleRows]. This lets callers pass a neighbouring index such as -1 or
     * entryCount safely.
     */
    private void ensureVisible(int index) {
        if (index < scrollOffset) {
            scrollOffset = index;
        } else if (index >= scrollOffset + visibleRows) {
            scrollOffset = index - visibleRows + 1;
        }
        int max = Math.max(0, entryCount() - visibleRows);
        if (scrollOffset > max) scrollOffset = max;
        if (scrollOffset < 0) scrollOffset = 0;
    }

    @Override
    public void onUpdate() {
        if (mode == 1) {
            usernameField.update();
            passwordField.update();
        }
        super.onUpdate();
        // Shared frame counter, advanced once per update of this screen.
        EffectRegistry.frameCount++;
    }

    @Override
    public void draw(DrawSurface surface) {
        Screen.drawBackground(surface);
        PanelRenderer.drawPanel(surface, panelX, panelY, panelWidth, panelHeight, -1, true);
        if (mode != 1) {
            TextRenderer.normalStyle.draw(surface, "Quản lí tài khoản", Screen.centerX, panelY + 8, 2);
            for (int i = 0; i < visibleRows; i++) {
                int index = scrollOffset + i;
                // Stops once the rows run out, for example when the list shrank after a delete.
                if (index >= entryCount()) break;
                int rowY = listY + i * 18;
                if (index == selectedIndex) {
                    surface.setColor(15315018);
                    surface.fillRect(listX, rowY, listWidth, 16);
                }
                if (index < accountCount) {
                    boolean isCurrent = accountNames[index].equals(currentAccount);
                    TextRenderer style = isCurrent ? TextRenderer.selectedStyle : TextRenderer.normalStyle;
                    // The current account reserves 60 px on the right for its "in use" tag; other
                    // rows reserve 8 px.
                    style.draw(surface, fitText(style, accountNames[index], listWidth - (isCurrent ? 60 : 8)), listX + 4, rowY + 3, 0);
                    if (isCurrent) TextRenderer.currentTagStyle.draw(surface, "Đang dùng", listX + listWidth - 4, rowY + 4, 1);
                } else {
                    TextRenderer.hintStyle.draw(surface, "+ Thêm tài khoản", listX + listWidth / 2, rowY + 3, 2);
                }
            }
            // The position counter only appears when the list is longer than the window.
            if (entryCount() > visibleRows) {
                TextRenderer.counterStyle.draw(surface, selectedIndex + 1 + "/" + entryCount(), panelX + panelWidth - 10, panelY + 8, 1);
            }
        } else {
            TextRenderer.normalStyle.draw(surface, editIndex >= 0 ? "Sửa tài khoản" : "Thêm tài khoản", Screen.centerX, panelY + 8, 2);
            usernameField.draw(surface);
            passwordField.draw(surface);
        }
        super.draw(surface);
    }

    /**
     * Removes one character at a time until text plus "..." fits, always keeping at least one
     * character, even if the result is still too wide.
     */
    private String fitText(TextRenderer renderer, String text, int maxWidth) {
        if (renderer.measure(text) <= maxWidth) return text;
        String shortened;
        for (shortened = text; shortened.length() > 1 && renderer.measure(shortened + "...") > maxWidth; shortened = shortened.substring(0, shortened.length() - 1));
        return shortened + "...";
    }

    @Override
    public void handleInput() {
        // All input is ignored while a dialog or popup menu is open, so those handle it instead.
        if (Screen.activeDialog != null || Screen.menuHost.open) return;
        if (mode == 1) handleEditInput(); else handleListInput();
        super.handleInput();
        Screen.refreshMenus();
    }

    private void handleListInput() {
        // Moves the selection back or forward with wraparound and scrolls to keep it visible.
        if (Screen.pressed[2]) {
            Screen.pressed[2] = false;
            if (--selectedIndex < 0) selectedIndex = entryCount() - 1;
            ensureVisible(selectedIndex);
        } else if (Screen.pressed[8]) {
            Screen.pressed[8] = false;
            if (++selectedIndex >= entryCount()) selectedIndex = 0;
            ensureVisible(selectedIndex);
        }
        // Pointer taps are handled only when the keyboard flag is set and a full press-and-release
        // was recorded.
        if (!Screen.keyboardVisible || !Screen.pointerPressed || !Screen.pointerReleased) return;
        for (int i = 0; i < visibleRows; i++) {
            int index = scrollOffset + i;
            if (index < entryCount() && Screen.isPointerInside(listX, listY + i * 18, listWidth, 18)) {
                // Consumes the press so the base class does not handle the same tap again.
                Screen.pointerPressed = false;
                if (index == selectedIndex) showAccountMenu(index);
                else {
                    selectedIndex = index;
                    // Tapping the first or last visible row also scrolls one row further,
                    // revealing the next entry. Tapping the already-selected row opens its menu.
                    ensureVisible(i == 0 ? index - 1 : i == visibleRows - 1 ? index + 1 : index);
                }
                return;
            }
        }
    }

    private void handleEditInput() {
        if (!Screen.keyboardVisible) {
            // Without the on-screen keyboard, focusedField follows whichever text field currently
            // has focus.
            focusedField = usernameField.focused ? usernameField.focusTarget : passwordField.focusTarget;
        }
        if (Screen.pressed[2] || Screen.pressed[8]) {
            Screen.pressed[2] = false;
            Screen.pressed[8] = false;
            // Either navigation key toggles focus between the two fields.
            boolean toUsername = !usernameField.focused;
            usernameField.focused = toUsername;
            passwordField.focused = !toUsername;
        }
    }

    @Override
    public void onKey(int key) {
        if (mode == 1) {
            if (usernameField.focused) usernameField.onKey(key);
            else if (passwordField.focused) passwordField.onKey(key);
        }
        super.onKey(key);
    }

    private void showAccountMenu(int index) {
        // The extra row past the accounts means "add", so it opens an empty editor instead of a
        // menu.
        if (index >= accountCount) { openEditor(-1); return; }
        // Remembered so the login, edit and delete callbacks know which entry they act on.
        editIndex = index;
        ItemList menu = new ItemList("acc menu");
        menu.addElement(new MenuItem("Đăng nhập", this, ACTION_LOGIN, null));
        menu.addElement(new MenuItem("Sửa", this, ACTION_EDIT, null));
        menu.addElement(new MenuItem("Xóa", this, ACTION_DELETE, null));
        Screen.menuHost.show(menu);
    }

    @Override
    public void onMenuItem(int id, Object data) {
        switch (id) {
            case ACTION_LEFT: showAccountMenu(selectedIndex); break;
            case ACTION_BACK: Screen.loader.close(); break;
            case ACTION_SAVE: saveEdit(); break;
            // The reset button returns to the list without saving the editor's contents.
            case ACTION_RESET: refresh(); break;
            case ACTION_LOGIN: loginAccount(editIndex); break;
            case ACTION_EDIT: openEditor(editIndex); break;
            case ACTION_DELETE: Screen.showConfirm("Xóa tài khoản " + accountNames[editIndex] + " khỏi danh sách?",
                    new MenuItem(Strings.confirmLabel, this, ACTION_CONFIRM_DELETE, null),
                    new MenuItem(Strings.cancelLabel, this, ACTION_CANCEL, null)); break;
            // The dialog is closed before deleting, and the delete runs on editIndex from the menu
            // that opened the confirmation.
            case ACTION_CONFIRM_DELETE: Screen.closeDialog(); deleteAccount(editIndex); break;
            case ACTION_CANCEL: Screen.closeDialog(); break;
        }
    }

    /**
     * Makes this account the remembered login, closes the loader, then triggers the loader's
     * action 3.
     */
    private void loginAccount(int index) {
        if (index < 0 || index >= accountCount) return;
        ParamStore.setString("acc", accountNames[index]);
        ParamStore.setString("pass", passwords[index]);
        Screen.loader.close();
        Screen.loader.onMenuItem(3, null);
    }

    private void deleteAccount(int index) {
        if (index < 0 || index >= accountCount) return;
        // Deleting the remembered account also clears the stored login so it is not reused.
        if (accountNames[index].equals(currentAccount)) {
            ParamStore.setString("acc", "");
            ParamStore.setString("pass", "");
            currentAccount = "";
        }
        removeAt(index);
        saveAccounts();
        refresh();
    }

    private void saveEdit() {
        String username = usernameField.getText().trim();
        String password = passwordField.getText().trim();
        if (username.length() == 0) { Screen.showMessage("Bạn chưa nhập tài khoản"); return; }
        if (password.length() == 0) { Screen.showMessage(Strings.emptyPasswordMessage); return; }
        // Computed before upsertAccount, because the upsert can overwrite or shift the names.
        boolean wasCurrent = (editIndex >= 0 && accountNames[editIndex].equals(currentAccount));
        selectedIndex = upsertAccount(username, password, editIndex);
        saveAccounts();
        // Keeps the remembered login in sync when the edited entry was current or the new name
        // matches it. The stored password is updated too.
        if (wasCurrent || username.equals(currentAccount)) {
            ParamStore.setString("acc", username);
            ParamStore.setString("pass", password);
            currentAccount = username;
        }
        refresh();
    }
}

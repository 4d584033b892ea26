// Stand-in for the game client's login screen: logs in with the stored account ("acc"/"pass").
package unnamed;

public class LoginScene extends BaseScreen implements ActionHandler {
    public static final int ACTION_ACCOUNTS = 2, ACTION_LOGIN = 3;
    public static boolean rememberMe = true;

    public boolean loading;

    public LoginScene() {
        leftButton = new MenuItem("Đăng nhập", this, ACTION_LOGIN, null);
        rightButton = new MenuItem("Tài khoản", this, ACTION_ACCOUNTS, null);
    }

    public void showLoader() {
        loading = true;
    }

    public void hideLoader() {
        loading = false;
    }

    /** Closes the screen opened over the login screen (the account list) and shows this one again. */
    public void close() {
        onClose();
    }

    public void onMenuItem(int id, Object data) {
        if (id == ACTION_LOGIN) login();
        else if (id == ACTION_ACCOUNTS) AccountScreen.getInstance().open();
    }

    /** Sends the login with the stored account; with none stored, opens the account list. */
    public void login() {
        String account = ParamStore.getString("acc");
        String password = ParamStore.getString("pass");
        if (StringUtil.isEmpty(account) || StringUtil.isEmpty(password)) {
            AccountScreen.getInstance().open();
            return;
        }
        showLoader();
        if (!ConnectionManager.get().isConnected()) Game.connect();
        PacketSender.getInstance().sendLogin(account, password, "1.0.4", (byte) (rememberMe ? 1 : 0));
    }

    /** The server accepted the login: remember the account and go to the map. */
    public void onLoggedIn() {
        hideLoader();
        AccountScreen.saveAccount(ParamStore.getString("acc"), ParamStore.getString("pass"));
        currentScreen = GameState.getInstance();
    }

    public void draw(DrawSurface g) {
        drawBackground(g);
        TextRenderer.highlight.draw(g, "Login", centerX, centerY - 40, 2);
        String acc = ParamStore.getString("acc");
        TextRenderer.normalStyle.draw(g, StringUtil.isEmpty(acc) ? "-" : acc, centerX, centerY - 16, 2);
        if (loading) TextRenderer.hintStyle.draw(g, "...", centerX, centerY + 4, 2);
        super.draw(g);
    }
}

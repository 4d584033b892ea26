package unnamed;

/**
 * Receives the chat input box's result. onInputResult gets the typed text and the field's label
 * when the user confirms; closeDialog is called when the user cancels, and listeners call it
 * themselves to hand the box back to the chat.
 */
public interface InputListener {
    void onInputResult(String text, String title);

    void closeDialog();
}

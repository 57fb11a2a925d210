package t3.utils.gui.dialogs;

/** Answers to "close with unsaved changes?", with their button labels. */
public enum CloseChoice {
    /**
     * The character after '&' is the button's keyboard mnemonic, e.g. D here.
     */
    DISCARD("&Discard changes"),
    CANCEL("&Cancel"),
    DISCARD_ALL("Discard &all");

    private final String buttonText;

    CloseChoice(String buttonText) {
        this.buttonText = buttonText;
    }

    public String getButtonText() {
        return buttonText;
    }
}

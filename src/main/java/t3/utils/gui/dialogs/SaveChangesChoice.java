package t3.utils.gui.dialogs;

/**
 * User's choice in response to a Save Changes prompt.
 */
public enum SaveChangesChoice {
    SAVE_AS_QUERY,
    SAVE_AS_FILE,
    DO_NOT_SAVE,
    /**
     * The dialogs map any unlisted result to CANCEL.
     */
    CANCEL
}

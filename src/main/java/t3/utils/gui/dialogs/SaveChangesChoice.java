package t3.utils.gui.dialogs;

/**
 * User's choice in response to a Save Changes prompt.
 */
public enum SaveChangesChoice {
    SAVE,
    SAVE_AS_QUERY,
    SAVE_AS_FILE,
    DO_NOT_SAVE,
    /** Close this one without saving. */
    DISCARD,
    /** Close this and the other tabs being closed without saving. */
    DISCARD_ALL,
    /**
     * The dialogs map any unlisted result to CANCEL.
     */
    CANCEL
}

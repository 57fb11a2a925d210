package t3.utils.bookmark.ui.dialog;

/**
 * The user's answer when a saved item that is kept in a shared folder is about to be changed.
 */
public enum ShareChoice {
    /** Save the change, for every member of the shared folder. */
    SAVE,
    /** Save nothing. */
    CANCEL
}

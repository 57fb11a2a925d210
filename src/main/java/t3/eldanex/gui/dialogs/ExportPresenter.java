package t3.eldanex.gui.dialogs;

/**
 * Thrown when a name typed for a saved item is longer than a saved item's name may be; its
 * message is the text shown to the user.
 */
public class ExportPresenter extends Exception {

    private static final long serialVersionUID = 1L;

    /**
     * The message reaches the user unchanged, so it must be worded for them.
     */
    public ExportPresenter(String message) {
        super(message);
    }
}

package t3.eldanex.gui.dialogs;

/**
 * Thrown when a name typed for a saved item is longer than a saved item's name may be; its
 * message is the text shown to the user.
 */
public class NameTooLongException extends Exception {

    private static final long serialVersionUID = 1L;

    public NameTooLongException(String message) {
        super(message);
    }
}

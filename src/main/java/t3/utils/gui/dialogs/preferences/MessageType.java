package t3.utils.gui.dialogs.preferences;

/**
 * How strongly a note on a preference page speaks to the user.
 */
public enum MessageType {
    INFO,
    WARNING,
    ERROR
}

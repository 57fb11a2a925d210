package app.utils;

/**
 * Texts that input fields show to the user.
 */
public final class Messages {

    /** Shown by a file path field whose path cannot be used. */
    public static final String errorMessage = "The file path is not valid.";

    /**
     * Holds constants only.
     */
    private Messages() {
    }
}

package t3.common.c.license;

/**
 * Thrown when an operation needs a logged-in account and none is present.
 */
public class NotLoggedInException extends Exception {

    public NotLoggedInException() {
        this("Not logged in.");
    }

    public NotLoggedInException(final String s) {
        super(s);
    }
}

package t3.common.c.license;

/**
 * Thrown when an operation needs a logged-in account and none is present; a kind of licence error.
 */
public class NotLoggedInException extends app.common.licensing.errors.LicenseException {

    public NotLoggedInException() {
        this("Not logged in.");
    }

    public NotLoggedInException(final String s) {
        super(s);
    }
}

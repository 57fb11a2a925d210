package app.common.licensing.errors;

/**
 * The licence in force does not allow what was asked.
 */
public class LicenseException extends Exception {

    /**
     * The message alone describes the refusal; no cause is attached.
     */
    public LicenseException(String message) {
        super(message);
    }
}

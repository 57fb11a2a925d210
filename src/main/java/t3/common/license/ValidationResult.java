/*
 * Immutable outcome of one field check, holding whether the value passed, a suggested sanitized
 * replacement and an error message.
 */
package t3.common.license;

@SuppressWarnings("squid:S2160")
public final class ValidationResult {

    private final boolean valid;
    private final String value;
    private final String sanitizedValue;
    /**
     * LegacyLicense.validate reads this field directly when joining messages.
     */
    final String message;

    private ValidationResult(boolean valid, String value, String sanitizedValue, String message) {
        this.valid = valid;
        this.value = value;
        this.sanitizedValue = sanitizedValue;
        this.message = message;
    }

    static ValidationResult valid(String value) {
        // A valid result suggests the value itself and has an empty message, so
        // LegacyLicense.validate can append messages to it.
        return new ValidationResult(true, value, value, "");
    }

    static ValidationResult invalid(String value, String sanitizedValue, String message) {
        return new ValidationResult(false, value, sanitizedValue, message);
    }

    public boolean isValid() {
        return valid;
    }

    public String getErrorMessage() {
        return message;
    }

    public String getSanitizedValue() {
        return sanitizedValue;
    }
}

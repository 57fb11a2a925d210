package t3.utils.docsview.input.spec;

import t3.utils.docsview.editor.ValidationResult;

/**
 * What an input field accepts: any value that the shell syntax reads. Narrower specs override
 * {@link #check(Object)}.
 */
public class ObjectSpec {

    /**
     * The value as accepted, or an error message when the spec does not take it.
     */
    public ValidationResult check(Object value) {
        // Takes every value, null included; the result never carries an error.
        return new ValidationResult(value, null);
    }
}

package t3.utils.docsview.editor.validation;

import t3.utils.docsview.editor.ValidationResult;

/**
 * true or false, in any case.
 */
public class BooleanValidator extends ValueValidator {

    @Override
    public ValidationResult validate(String input) {
        // Surrounding blanks are ignored and case does not matter, e.g. " TRUE " gives true; null
        // reads as empty and is invalid.
        String s = input == null ? "" : input.trim();
        if ("true".equalsIgnoreCase(s) || "false".equalsIgnoreCase(s)) {
            return valid(Boolean.valueOf(s));
        }
        return invalid("Enter true or false");
    }
}

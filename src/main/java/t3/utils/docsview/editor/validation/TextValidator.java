package t3.utils.docsview.editor.validation;

import t3.utils.docsview.editor.ValidationResult;

/**
 * Plain text: every input is valid and stands for itself.
 */
public class TextValidator extends ValueValidator {

    @Override
    public ValidationResult validate(String input) {
        // No input is ever refused; null stays null.
        return valid(input);
    }
}

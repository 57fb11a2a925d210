/*
 * A JFace input validator that accepts only whole numbers of at least 1. A null return means the
 * input is valid.
 */
package app.eldanex.gui;

import org.eclipse.jface.dialogs.IInputValidator;

class PositiveIntegerValidator implements IInputValidator {
    final AppWindow dialog;

    PositiveIntegerValidator(AppWindow dialog) {
        this.dialog = dialog;
    }

    @Override
    public String isValid(String input) {
        try {
            // Integer.parseInt rejects a null input, an empty string, whitespace, decimals and
            // values beyond int range with a NumberFormatException. All of these report "Invalid
            // input".
            int count = Integer.parseInt(input);
            // For example, "0" and "-3" get the minimum message, and "5" returns null.
            return count <= 0 ? "At least 1 document needs to be loaded" : null;
        } catch (NumberFormatException e) {
            return "Invalid input";
        }
    }
}

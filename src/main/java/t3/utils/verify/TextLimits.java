package t3.utils.verify;

import org.eclipse.swt.widgets.Text;

/**
 * Keeps the number in a text field within bounds.
 */
public final class TextLimits {

    private TextLimits() {
    }

    /**
     * Replaces the field's number by the nearest bound when it lies outside [min, max]; a text that
     * is no number becomes min.
     */
    public static void limit(Text text, int min, int max) {
        int value;
        try {
            // Trimmed here, while the comparison below uses the untrimmed text, so " 5 " is
            // rewritten as "5".
            value = Integer.parseInt(text.getText().trim());
        } catch (NumberFormatException e) {
            value = min;
        }
        // For example, with min 1 and max 100, "250" becomes "100".
        int limited = Math.max(min, Math.min(max, value));
        // Text is set only when it differs, so a field already in range is left untouched.
        if (!String.valueOf(limited).equals(text.getText())) {
            text.setText(String.valueOf(limited));
            // Puts the caret at the end of the rewritten number.
            text.setSelection(text.getText().length());
        }
    }
}

package t3.utils.widgets;

import org.eclipse.swt.widgets.Text;

import t3.utils.swt.UiThread;

/**
 * Checks of number fields when the user leaves them: text that is no whole number of zero or more
 * goes back to the last accepted value.
 */
public final class NumberFields {

    private NumberFields() {
    }

    /**
     * Puts the last accepted value back unless the field holds a whole number of zero or more.
     */
    public static void validate(Text text, int lastValue) {
        // With Integer.MAX_VALUE as the limit, no int can exceed it, so only the lastValue rule
        // applies.
        validateWithLimit(text, lastValue, Integer.MAX_VALUE);
    }

    /**
     * As {@link #validate(Text, int)}, and a number above the limit becomes the limit.
     */
    public static void validateWithLimit(Text text, int lastValue, int limit) {
        // A disposed field is skipped.
        if (UiThread.isDisposed(text)) {
            return;
        }
        Integer value = UiThread.parseInteger(text);
        // Unparsable or negative text restores lastValue. For example, with lastValue 5, "-3"
        // becomes "5".
        if (value == null || value < 0) {
            text.setText(String.valueOf(lastValue));
        } else if (value > limit) {
            text.setText(String.valueOf(limit));
        }
    }
}

package t3.utils.verify;

import org.eclipse.swt.events.VerifyEvent;
import org.eclipse.swt.events.VerifyListener;
import org.eclipse.swt.widgets.Text;

/**
 * Lets a text field take only a whole number within the given bounds: an edit whose resulting text
 * is not such a number (an empty text aside) is refused.
 */
public class IntegerVerifier implements VerifyListener {

    private final int min;
    private final int max;

    public IntegerVerifier(int min, int max) {
        this.min = min;
        this.max = max;
    }

    @Override
    public void verifyText(VerifyEvent e) {
        String old = ((Text) e.widget).getText();
        // The text as it would be after the edit. For example, "12" with start 1, end 1 and text
        // "5" becomes "152".
        String result = old.substring(0, e.start) + e.text + old.substring(e.end);
        // An empty text, and a lone "-" when negatives are allowed, pass so the field can be
        // cleared or a negative number begun.
        if (result.isEmpty() || (result.equals("-") && min < 0)) {
            return;
        }
        try {
            // A number too large for an int throws here and is refused.
            int value = Integer.parseInt(result);
            e.doit = value >= min && value <= max;
        } catch (NumberFormatException ex) {
            e.doit = false;
        }
    }
}

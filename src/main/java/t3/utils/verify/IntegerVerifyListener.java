package t3.utils.verify;

import org.eclipse.swt.events.VerifyEvent;
import org.eclipse.swt.events.VerifyListener;

/**
 * Lets only digits be typed or pasted into a text field; deletions always pass.
 */
public class IntegerVerifyListener implements VerifyListener {

    @Override
    public void verifyText(VerifyEvent e) {
        // Deletions have empty text, so the loop does not run and doit is left as it was.
        for (int i = 0; i < e.text.length(); i++) {
            if (!Character.isDigit(e.text.charAt(i))) {
                e.doit = false;
                return;
            }
        }
    }
}

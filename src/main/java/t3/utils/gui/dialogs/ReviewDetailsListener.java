package t3.utils.gui.dialogs;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Button;

/** Shows the crash log below the comments once Review Details is pressed, then disables the button. */
class ReviewDetailsListener extends SelectionAdapter {
    final CrashReportDialog owner;
    final Button button;

    ReviewDetailsListener(CrashReportDialog owner, Button button) {
        super();
        this.owner = owner;
        this.button = button;
    }

    @Override
    public void widgetSelected(SelectionEvent event) {
        // The guard makes repeated selections harmless: the stack trace area is created only once,
        // even if an event arrives before the button is disabled.
        if (!owner.reviewRequested) {
            owner.reviewRequested = true;
            owner.createStackTraceArea();
            button.setEnabled(false);
        }
    }
}

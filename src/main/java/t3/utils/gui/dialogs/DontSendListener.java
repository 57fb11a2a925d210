package t3.utils.gui.dialogs;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/** Closes the crash dialog without sending (the Don't Send button). */
class DontSendListener extends SelectionAdapter {
    final CrashReportDialog owner;

    DontSendListener(CrashReportDialog owner) {
        super();
        this.owner = owner;
    }

    @Override
    public void widgetSelected(SelectionEvent event) {
        owner.close();
    }
}

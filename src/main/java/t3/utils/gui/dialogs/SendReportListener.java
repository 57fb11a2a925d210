package t3.utils.gui.dialogs;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/** Sends the crash report and closes the dialog (the Send button). */
class SendReportListener extends SelectionAdapter {
    final CrashReportDialog owner;

    SendReportListener(CrashReportDialog owner) {
        super();
        this.owner = owner;
    }

    @Override
    public void widgetSelected(SelectionEvent event) {
        owner.sendReport();
        owner.close();
    }
}

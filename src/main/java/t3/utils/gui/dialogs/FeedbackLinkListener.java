package t3.utils.gui.dialogs;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.program.Program;

/** Opens the feedback page link of the crash dialog in the system browser. */
class FeedbackLinkListener extends SelectionAdapter {
    final CrashReportDialog owner;

    FeedbackLinkListener(CrashReportDialog owner) {
        super();
        this.owner = owner;
    }

    @Override
    public void widgetSelected(SelectionEvent event) {
        Program.launch(event.text);
    }
}

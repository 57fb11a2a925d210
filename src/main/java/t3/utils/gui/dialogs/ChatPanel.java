package t3.utils.gui.dialogs;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.program.Program;

/** Opens the privacy policy link of the crash dialog in the system browser. */
class ChatPanel extends SelectionAdapter {
    final CrashReportDialog owner;

    ChatPanel(CrashReportDialog owner) {
        super();
        this.owner = owner;
    }

    @Override
    public void widgetSelected(SelectionEvent event) {
        // For a Link, event.text is the clicked href, which the system's default handler opens.
        Program.launch(event.text);
    }
}

package app.utils.connman;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.program.Program;

/** Opens MongoDB's security checklist from the warning shown for unauthenticated connections. */
class SecurityLinkListener extends SelectionAdapter {

    static final String SECURITY_CHECKLIST_URL = "https://www.mongodb.com/docs/manual/administration/security-checklist/";

    final AuthenticationPanel panel;

    SecurityLinkListener(AuthenticationPanel panel) {
        this.panel = panel;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        // Program.launch hands the address to the desktop's default handler for it, normally the
        // web browser.
        Program.launch(SECURITY_CHECKLIST_URL);
    }
}

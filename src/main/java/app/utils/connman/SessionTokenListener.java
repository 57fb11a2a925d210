package app.utils.connman;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/** Shows the AWS session token field while "Include session token" is ticked. */
class SessionTokenListener extends SelectionAdapter {

    final AuthenticationPanel panel;

    SessionTokenListener(AuthenticationPanel panel) {
        this.panel = panel;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        panel.setSessionTokenVisible(panel.sessionTokenButton.getSelection());
        // The panel is laid out again so the other rows move to make room for the field or close
        // the gap.
        panel.layout(true, true);
    }
}

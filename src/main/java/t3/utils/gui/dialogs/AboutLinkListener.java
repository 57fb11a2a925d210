package t3.utils.gui.dialogs;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.program.Program;

import app.utils.AppInfo2;

/**
 * The listener interface for receiving SelectionEvents on the About dialog link.
 */
class AboutLinkListener extends SelectionAdapter {
    final AboutDialog owner;

    AboutLinkListener(AboutDialog owner) {
        super();
        this.owner = owner;
    }

    @Override
    public void widgetSelected(SelectionEvent event) {
        // The link's href is not used; any click opens the ProductLinks target with the system's
        // default program.
        Program.launch(AppInfo2.linkTarget.getUrl());
    }
}

/*
 * Opens a help page with the platform's default program. An LmLicense from AppInfo gets its own
 * help URL, and every other license gets the default URL.
 */
package app.utils.connman;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.program.Program;

import t3.common.license.account.LmLicense;
import app.utils.AppInfo;
import app.utils.AppInfo2;

class OpenHelpListener extends SelectionAdapter {
    final AuthenticationPanel owner;

    OpenHelpListener(AuthenticationPanel authenticationPanel) {
        this.owner = authenticationPanel;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        if (AppInfo.getLicense() instanceof LmLicense) {
            Program.launch(AppInfo2.LM_LICENSE_HELP.getUrl());
        } else {
            Program.launch(AppInfo2.DEFAULT_HELP.getUrl());
        }
    }
}

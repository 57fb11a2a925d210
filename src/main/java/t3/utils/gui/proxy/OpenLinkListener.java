/*
 * Opens the help link's URL with the platform's default program each time the widget is selected;
 * the event itself is not used.
 */
package t3.utils.gui.proxy;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.program.Program;

import app.utils.AppInfo2;

class OpenLinkListener extends SelectionAdapter {

    @Override
    public void widgetSelected(final SelectionEvent e) {
        Program.launch(AppInfo2.HELP_LINK.getUrl());
    }
}

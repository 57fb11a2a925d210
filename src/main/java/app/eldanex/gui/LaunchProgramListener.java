/*
 * Opens the dialog's url with the platform's default handler through SWT Program.launch when the
 * item is selected.
 */
package app.eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.program.Program;

class LaunchProgramListener extends SelectionAdapter {

    final LinkMessageDialog link;

    LaunchProgramListener(LinkMessageDialog link) {
        this.link = link;
    }

    @Override
    public void widgetSelected(SelectionEvent event) {
        Program.launch(link.url);
    }
}

/*
 * Opens the clicked link's text, meaning its href or the anchor text when none is set, with the
 * operating system's associated program via SWT's Program.launch.
 */
package t3.common.license.verification;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.program.Program;

class OpenLinkListener extends SelectionAdapter {

    final FieldSpecList specList;

    OpenLinkListener(FieldSpecList specList) {
        this.specList = specList;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        Program.launch(e.text);
    }
}

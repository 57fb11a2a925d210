/*
 * Starts the export on the given editor when the widget it listens to is selected, such as a
 * button press.
 */
package t3.utils.export.dialog;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class ExportActionListener extends SelectionAdapter {

    final ExportEditor panel;

    ExportActionListener(ExportEditor panel) {
        this.panel = panel;
    }

    public void widgetSelected(SelectionEvent e) {
        panel.startExport();
    }
}

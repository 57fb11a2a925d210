/*
 * Turns the JSON options to inactive mode, with extended mode off, once the inactive mode button
 * becomes selected, then re-applies options and notifies.
 */
package t3.utils.export.dialog;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class InactiveModeListener extends SelectionAdapter {

    final JsonExportPanel panel;

    InactiveModeListener(JsonExportPanel panel) {
        this.panel = panel;
    }

    public void widgetSelected(SelectionEvent e) {
        // Radio buttons also fire on deselection; this guard acts only on the newly selected one.
        if (panel.inactiveModeButton.getSelection()) {
            panel.jsonOptions.setActiveMode(false);
            panel.jsonOptions.setExtendedMode(false);

            panel.applyOptions();
            panel.changeCallback.run();
        }
    }
}

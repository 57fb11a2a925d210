/*
 * Puts the JSON options in active mode, with extended mode off, once the active mode button
 * becomes selected, then re-applies the options and fires the panel's change callback.
 */
package t3.utils.export.dialog;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class ActiveModeListener extends SelectionAdapter {

    final JsonExportPanel panel;

    ActiveModeListener(JsonExportPanel panel) {
        this.panel = panel;
    }

    public void widgetSelected(SelectionEvent e) {
        // SWT radio buttons also send a selection event when they are deselected, so this guard
        // skips that case.
        if (panel.activeModeButton.getSelection()) {
            panel.jsonOptions.setActiveMode(true);
            panel.jsonOptions.setExtendedMode(false);

            panel.applyOptions();
            panel.changeCallback.run();
        }
    }
}

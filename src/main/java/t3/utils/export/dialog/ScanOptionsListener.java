/*
 * Keeps the SQL scan option and its two dependent options consistent, then re-applies options and
 * notifies.
 */
package t3.utils.export.dialog;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class ScanOptionsListener extends SelectionAdapter {

    final SqlExportPanel panel;

    ScanOptionsListener(SqlExportPanel panel) {
        this.panel = panel;
    }

    public void widgetSelected(SelectionEvent e) {
        boolean selected = panel.scanCheckbox.getSelection();
        panel.exportUnit.getSqlOptions().scanEnabled = selected;
        // Turning the scan off clears both dependent options and disables their checkboxes;
        // turning it on copies their values back from the checkboxes, which keep their checked
        // state while disabled, so the earlier choices come back.
        if (!selected) {
            panel.exportUnit.getSqlOptions().scanDependentOption = false;
            panel.exportUnit.getSqlOptions().scanExtraOption = false;
        }
        else {
            panel.exportUnit.getSqlOptions().scanDependentOption = panel.scanDependentCheckbox.getSelection();
            panel.exportUnit.getSqlOptions().scanExtraOption = panel.scanExtraCheckbox.getSelection();
        }
        panel.scanDependentCheckbox.setEnabled(selected);
        panel.scanExtraCheckbox.setEnabled(selected);

        panel.applyOptions();
        panel.changeCallback.run();
    }
}

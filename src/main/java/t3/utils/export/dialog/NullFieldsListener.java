/*
 * Copies the leave-null-fields-empty checkbox into the panel unit's CSV options, then re-applies
 * the options and notifies through the change callback.
 */
package t3.utils.export.dialog;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Button;

class NullFieldsListener extends SelectionAdapter {

    final Button checkbox;
    final CsvExportPanel panel;

    NullFieldsListener(CsvExportPanel csvExportPanel, Button leaveNullFieldsEmpty) {
        this.panel = csvExportPanel;
        this.checkbox = leaveNullFieldsEmpty;
    }

    public void widgetSelected(SelectionEvent e) {
        panel.source.getCsvOptions().leaveNullFieldsEmpty = checkbox.getSelection();
        panel.applyOptions();
        panel.changeCallback.run();
    }
}

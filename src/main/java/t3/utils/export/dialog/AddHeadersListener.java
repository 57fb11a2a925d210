package t3.utils.export.dialog;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Button;

/**
 * The "Add column headers" check box: whether the CSV file starts with a header row.
 */
class AddHeadersListener extends SelectionAdapter {

    final CsvExportPanel panel;
    final Button addHeaders;

    AddHeadersListener(CsvExportPanel panel, Button addHeaders) {
        this.panel = panel;
        this.addHeaders = addHeaders;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        panel.source.getCsvOptions().addHeaders = addHeaders.getSelection();
        panel.applyOptions();
        panel.changeCallback.run();
    }
}

package t3.utils.export.dialog;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/** An action handler that applies the selection directly to the settings. */
class ApplyListener extends SelectionAdapter {

    final ExcelExportPanel page;

    ApplyListener(ExcelExportPanel page) {
        this.page = page;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        // The header flag is written straight into the unit settings before the page refreshes its
        // state and notifies listeners.
        page.exportUnit.getExcelOptions().setAddHeaders(page.headerCheckbox.getSelection());
        page.applyOptions();
        page.changeCallback.run();
    }

}

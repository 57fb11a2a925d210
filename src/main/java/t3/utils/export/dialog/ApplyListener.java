package t3.utils.export.dialog;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/** An action handler that applies the selection directly to the settings. */
class ApplyListener extends SelectionAdapter {

    final ExportPage page;

    ApplyListener(ExportPage pageWizard) {
        this.page = pageWizard;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        // The header flag is written straight into the unit settings before the page refreshes its
        // state and notifies listeners.
        page.unit.getSettings().includeHeader = page.headerCheckbox.getSelection();
        page.refreshState();
        page.onChange.run();
    }

}

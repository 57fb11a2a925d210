package t3.schema.docgen;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * The browse button of the documentation dialog: lets the user choose the output file.
 */
class BrowseOutputListener extends SelectionAdapter {
    final DocumentationDialog dialog;

    BrowseOutputListener(DocumentationDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        dialog.chooseOutputFile();
    }
}

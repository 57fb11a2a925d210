/*
 * Handles a save selection by refreshing the tab and then opening its save dialog, so the
 * presenter is notified before the user picks a file.
 */
package app.schema.docgen;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class SaveSelectionListener extends SelectionAdapter {
    final SchemaAnalysisTab tab;

    SaveSelectionListener(SchemaAnalysisTab tab) {
        this.tab = tab;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        this.tab.refresh();
        this.tab.openSaveDialog();
    }
}

package t3.eldanex.gui.index.fields;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import t3.utils.swt.UiThread;

/**
 * Lets the selected field be removed: the Remove field button is enabled while exactly one row of
 * an editable index is selected.
 */
class FieldSelectionListener extends SelectionAdapter {

    final IndexFieldsPanel docsList;
    final IndexEditorModel model;

    FieldSelectionListener(IndexFieldsPanel docsList, IndexEditorModel model) {
        this.docsList = docsList;
        this.model = model;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        // The button may already be disposed while the panel closes, so check before touching it.
        if (!UiThread.isDisposed(docsList.removeFieldItem)) {
            // A read-only index never enables Remove, whatever the selection.
            docsList.removeFieldItem.setEnabled(!model.isReadOnly() && docsList.getSelectedItem() != null);
        }
    }
}

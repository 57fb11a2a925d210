package t3.eldanex.gui.index.fields;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * The Remove field button: removes the selected field from the index.
 */
class RemoveFieldListener extends SelectionAdapter {

    final IndexFieldsPanel docsList;
    final IndexEditorModel model;

    RemoveFieldListener(IndexFieldsPanel docsList, IndexEditorModel model) {
        this.docsList = docsList;
        this.model = model;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        docsList.removeSelectedField();
        docsList.removeFieldItem.setEnabled(docsList.getSelectedItem() != null);
        docsList.updateFieldNameChoices();
    }
}

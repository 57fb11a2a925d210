package t3.eldanex.gui.index.fields;

import org.apache.commons.lang3.StringUtils;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import t3.eldanex.gui.index.IndexManagerTab;
import t3.eldanex.gui.index.common.IndexKeyType;

/**
 * The Add field button: adds the field typed or picked in the name combo, with the index type
 * chosen beside it ("$** (all fields)" adds the wildcard "$**").
 */
class AddFieldListener extends SelectionAdapter {

    final IndexFieldsPanel docsList;
    final IndexEditorModel model;

    AddFieldListener(IndexFieldsPanel docsList, IndexEditorModel model) {
        this.docsList = docsList;
        this.model = model;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        String name = StringUtils.trimToEmpty(docsList.indexedFieldCombo.getText());
        IndexKeyType type = IndexKeyType.fromDescription(docsList.indexTypeCombo.getText());
        if (name.isEmpty() || type == null) {
            return;
        }
        if (IndexManagerTab.ALL_FIELDS_LABEL.equals(name)) {
            name = "$**";
        }
        docsList.addField(name, type);
        docsList.indexedFieldCombo.setText("");
        docsList.updateFieldNameChoices();
    }
}

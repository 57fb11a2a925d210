package t3.eldanex.gui.index.fields;

import org.eclipse.swt.dnd.DragSourceAdapter;
import org.eclipse.swt.dnd.DragSourceEvent;
import org.eclipse.swt.dnd.TextTransfer;

/**
 * Drags a field row to another place in the key order; the row's position travels as text.
 */
class FieldDragListener extends DragSourceAdapter {

    final IndexFieldsPanel docsList;

    FieldDragListener(IndexFieldsPanel docsList) {
        this.docsList = docsList;
    }

    @Override
    public void dragStart(DragSourceEvent event) {
        // The drag is cancelled when no row is selected, so dragSetData always has a row to send.
        event.doit = docsList.getSelectedItem() != null;
    }

    @Override
    public void dragSetData(DragSourceEvent event) {
        if (TextTransfer.getInstance().isSupportedType(event.dataType)) {
            // The row number travels as text, for example "2". FieldDropListener parses it back
            // into a number.
            event.data = String.valueOf(docsList.fieldTable.getSelectionIndex());
        }
    }
}

package t3.eldanex.gui.index.fields;

import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.swt.dnd.DropTargetAdapter;
import org.eclipse.swt.dnd.DropTargetEvent;
import org.eclipse.swt.widgets.TableItem;

/**
 * Moves the dragged field row to the row it is dropped on (the end when dropped below the rows),
 * which changes the order of the index keys.
 */
class FieldDropListener extends DropTargetAdapter {

    final IndexFieldsPanel docsList;
    final TableViewer viewer;
    final IndexEditorModel model;

    FieldDropListener(IndexFieldsPanel docsList, TableViewer viewer, IndexEditorModel model) {
        this.docsList = docsList;
        this.viewer = viewer;
        this.model = model;
    }

    @Override
    public void drop(DropTargetEvent event) {
        // Ignore drops that carry no text.
        if (!(event.data instanceof String)) {
            return;
        }
        int source;
        try {
            // Text that is not a row number, such as text dragged in from elsewhere, is ignored.
            source = Integer.parseInt((String) event.data);
        } catch (NumberFormatException e) {
            return;
        }
        // A drop below the rows targets the last row. For an empty table this is -1.
        int target = event.item instanceof TableItem ? docsList.fieldTable.indexOf((TableItem) event.item)
                : docsList.fieldTable.getItemCount() - 1;
        // Dropping a row onto itself would change nothing, so no move is made.
        if (source != target) {
            docsList.moveField(source, target);
        }
    }
}

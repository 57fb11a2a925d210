package t3.eldanex.gui.gridfs;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.dnd.DragSourceAdapter;
import org.eclipse.swt.dnd.DragSourceEvent;
import org.eclipse.swt.dnd.TextTransfer;

import t3.utils.gridfs.GridFsFile;

/**
 * Drags the selected files out of the table as text: their names, one a line.
 */
class FileDragListener extends DragSourceAdapter {

    final GridFsViewTab owner;

    FileDragListener(GridFsViewTab owner) {
        this.owner = owner;
    }

    @Override
    public void dragStart(DragSourceEvent event) {
        // An empty selection, or one with no files in it, cancels the drag before it starts.
        event.doit = !selectedNames().isEmpty();
    }

    @Override
    public void dragSetData(DragSourceEvent event) {
        // Only text is offered; for any other requested type the data stays unset.
        if (TextTransfer.getInstance().isSupportedType(event.dataType)) {
            event.data = String.join("\n", selectedNames());
        }
    }

    /**
     * Names of the selected GridFsFile rows in selection order. Other selected elements are
     * skipped, so the list may be empty.
     */
    private List<String> selectedNames() {
        List<String> names = new ArrayList<>();
        for (Object element : ((IStructuredSelection) owner.tableViewer.getSelection()).toList()) {
            if (element instanceof GridFsFile) {
                names.add(((GridFsFile) element).getName());
            }
        }
        return names;
    }
}

package t3.utils.widgets;

import org.eclipse.jface.viewers.ColumnViewer;
import org.eclipse.jface.viewers.EditingSupport;

/**
 * Editing support of the editable column of a {@link TreeViewerPanel}.
 */
public abstract class TreeCellEditor extends EditingSupport {

    protected TreeCellEditor(ColumnViewer viewer) {
        super(viewer);
    }
}

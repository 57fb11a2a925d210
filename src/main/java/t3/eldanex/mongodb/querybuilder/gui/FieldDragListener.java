package t3.eldanex.mongodb.querybuilder.gui;

import java.util.function.Supplier;

import org.eclipse.swt.dnd.DragSourceAdapter;
import org.eclipse.swt.dnd.DragSourceEvent;
import org.eclipse.swt.dnd.TextTransfer;

/**
 * Drags a row of a field list; the row is kept for the drop on another row, its projection entry
 * travels as text.
 */
class FieldDragListener extends DragSourceAdapter {

    /** The row being dragged, while a drag runs. */
    static ProjectionRow dragged;

    final ProjectionRow row;
    final Supplier<ProjectionRow> source;

    FieldDragListener(ProjectionRow row, Supplier<ProjectionRow> source) {
        this.row = row;
        this.source = source;
    }

    @Override
    public void dragStart(DragSourceEvent event) {
        dragged = source.get();
    }

    @Override
    public void dragSetData(DragSourceEvent event) {
        if (TextTransfer.getInstance().isSupportedType(event.dataType)) {
            event.data = row.toProjectionString();
        }
    }

    @Override
    public void dragFinished(DragSourceEvent event) {
        dragged = null;
    }
}

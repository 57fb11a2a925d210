package t3.eldanex.mongodb.querybuilder.gui;

import java.util.function.Consumer;

import org.eclipse.swt.dnd.DropTargetAdapter;
import org.eclipse.swt.dnd.DropTargetEvent;

/**
 * A row dragged from the same list and dropped on this row is handed to the action (which moves it).
 */
class FieldDropListener extends DropTargetAdapter {

    final ProjectionRow row;
    final Consumer<ProjectionRow> onDrop;

    FieldDropListener(ProjectionRow row, Consumer<ProjectionRow> onDrop) {
        this.row = row;
        this.onDrop = onDrop;
    }

    @Override
    public void drop(DropTargetEvent event) {
        ProjectionRow dragged = FieldDragListener.dragged;
        if (dragged != null && dragged != row && dragged.host == row.host) {
            onDrop.accept(dragged);
        }
    }
}

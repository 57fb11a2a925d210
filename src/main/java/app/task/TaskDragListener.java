/*
 * Starts drags from the task table. At drag start it stores the selected tasks on the owning
 * table, and it clears them when the drag ends. The text transfer carries only a placeholder, so
 * the tasks themselves are passed through the table's draggedTasks field.
 */
package app.task;

import java.util.List;

import org.eclipse.swt.dnd.DragSourceAdapter;
import org.eclipse.swt.dnd.DragSourceEvent;
import org.eclipse.swt.dnd.TextTransfer;

class TaskDragListener extends DragSourceAdapter {

    final TaskTable owner;

    TaskDragListener(TaskTable source) {
        super();
        owner = source;
    }

    @Override
    public void dragStart(DragSourceEvent event) {
        List selectedSources = owner.getSelectedTasks();
        if (selectedSources.isEmpty()) {
            // With no selection, the drag is refused and nothing is stored.
            event.doit = false; // Cancel the drag setup
        } else {
            owner.draggedTasks = selectedSources;
        }
    }

    @Override
    public void dragFinished(DragSourceEvent event) {
        // Cleared whether the drop succeeded or not, so stale tasks are not reused by a later
        // drag.
        owner.draggedTasks = null; // No longer needed
    }

    @Override
    public void dragSetData(DragSourceEvent event) {
        // Only a placeholder text is transferred
        if (!TextTransfer.getInstance().isSupportedType(event.dataType)) {
            // Non-text transfer types are refused, so only the text placeholder is ever sent.
            event.doit = false;
            return;
        }
        event.data = "_";
    }

}

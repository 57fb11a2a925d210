/*
 * Loads a task into the owning toolbar's editor: any selection on the attached widget calls load
 * on its task container.
 */
package app.tasks;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class LoadTaskListener extends SelectionAdapter {
    final TaskEditorToolBar tab;

    LoadTaskListener(TaskEditorToolBar toolBar) {
        tab = toolBar;
    }

    @Override
    public void widgetSelected(SelectionEvent selectionEvent) {
        tab.taskContainer.load();
    }
}

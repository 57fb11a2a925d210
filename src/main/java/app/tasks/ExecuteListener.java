/*
 * Runs the task of the owning toolbar: any selection on the attached widget calls execute on that
 * toolbar's task container.
 */
package app.tasks;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class ExecuteListener extends SelectionAdapter {
    final TaskEditorToolBar tab;

    ExecuteListener(TaskEditorToolBar toolBar) {
        tab = toolBar;
    }

    @Override
    public void widgetSelected(SelectionEvent selectionEvent) {
        tab.taskContainer.execute();
    }
}

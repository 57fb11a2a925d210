/*
 * Shows the task report: a selection on the attached widget calls showReport on the tree held by
 * the owning TasksTabPanel.
 */
package app.tasks;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class ReportListener extends SelectionAdapter {
    final TasksTabPanel owner;

    ReportListener(TasksTabPanel panel) {
        this.owner = panel;
    }

    @Override
    public void widgetSelected(SelectionEvent selectionEvent) {
        owner.tree.showReport();
    }
}

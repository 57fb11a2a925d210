/*
 * Runs the tree view's task: a selection on the widget this listener is attached to calls run on
 * the owning TaskTreeView.
 */
package app.tasks;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class RunTaskListener extends SelectionAdapter {

        final TaskTreeView owner;

        RunTaskListener(TaskTreeView treeView) {
            owner = treeView;
        }

        @Override
        public void widgetSelected(SelectionEvent selectionEvent) {
            owner.run();
        }
    }

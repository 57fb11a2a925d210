package app.tasks;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Calls the tree view's run() when selected.
 */
class SaveListener extends SelectionAdapter {

        final TaskTreeView owner;

        SaveListener(TaskTreeView treeView) {
            owner = treeView;
        }

        @Override
        public void widgetSelected(SelectionEvent selectionEvent) {
            owner.run();
        }
    }

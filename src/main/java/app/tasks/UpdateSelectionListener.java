package app.tasks;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Refreshes the controller's control state whenever the watched widget is selected.
 */
class UpdateSelectionListener extends SelectionAdapter {

        final TaskPanelController owner;

        UpdateSelectionListener(final TaskPanelController taskPanelController) {
            this.owner = taskPanelController;
        }

        @Override
        public void widgetSelected(final SelectionEvent selectionEvent) {
            owner.updateControls();
        }
    }

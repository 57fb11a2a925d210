/*
 * Refreshes a ScheduleEditorDialog: any selection on the attached widget calls the dialog's
 * updateControls, and nothing else happens.
 */
package app.tasks;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class UpdateSelectionListener extends SelectionAdapter {

        final ScheduleEditorDialog owner;

        UpdateSelectionListener(final ScheduleEditorDialog dialog) {
            this.owner = dialog;
        }

        @Override
        public void widgetSelected(final SelectionEvent selectionEvent) {
            owner.updateControls();
        }
    }

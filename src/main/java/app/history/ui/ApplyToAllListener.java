/*
 * Switches the conflict dialog to apply-to-all mode when its radio button becomes selected. It
 * records the mode on the dialog, clears the other radio button, enables the strategy combo and
 * disables every control in the per-document pager.
 */
package app.history.ui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;

import t3.utils.swt.UiThread;

class ApplyToAllListener extends SelectionAdapter {

    final ResolveConflictsDialog dialog;
    final Button applyAllButton;
    final Button letMeChooseButton;
    final Composite pagerComposite;

    ApplyToAllListener(ResolveConflictsDialog dialog, Button applyAllButton,
                       Button letMeChooseButton, Composite pagerComposite) {
        this.dialog = dialog;
        this.applyAllButton = applyAllButton;
        this.letMeChooseButton = letMeChooseButton;
        this.pagerComposite = pagerComposite;
    }

    @Override
    public void widgetSelected(SelectionEvent selectionEvent) {
        // SWT radio buttons also fire when they lose selection, so the state changes only when
        // this button is the one now selected.
        if (this.applyAllButton.getSelection()) {
            dialog.applyMode = InsertionMode.APPLY_TO_ALL;
            letMeChooseButton.setSelection(false);
            dialog.strategyChooser.setEnabled(true);
            UiThread.setEnabledRecursive(pagerComposite, false);
        }
    }
}

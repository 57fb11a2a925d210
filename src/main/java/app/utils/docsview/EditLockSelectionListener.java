package app.utils.docsview;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.ToolBar;

import app.utils.AppFeature;
import app.utils.AppInfo;

/**
 * This listener toggles the read-only lock of the view on click.
 *
 */
class EditLockSelectionListener extends SelectionAdapter {

    final ToolBar toolBar;
    final BaseDocsView owner;

    EditLockSelectionListener(BaseDocsView tableView, ToolBar toolBar) {
        owner = tableView;
        this.toolBar = toolBar;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {

        // The feature check runs first, so the lock cannot be toggled at all without
        // READ_ONLY_LOCK.
        if (!AppInfo.checkFeature(toolBar.getShell(), AppFeature.READ_ONLY_LOCK)) {
            return;
        }

        boolean readOnly = owner.isReadOnly();
        // Unlocking goes through the owner's permission check; if it is refused the lock stays
        // on, otherwise the lock follows the toggle button's selection state.
        if (readOnly && owner.isUnlockAllowed()) {

            owner.unlockEditing();

            owner.updateLockState();

        } else if (readOnly) {
            owner.readOnlyLockItem.setSelection(true);
        } else {
            owner.setReadOnly(owner.readOnlyLockItem.getSelection(), false);

            owner.refresh();

            // Update status bar
            owner.updateStatusBar();
        }
    }
}

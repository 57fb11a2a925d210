package app.utils;

import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.widgets.Control;

/**
 * Helpers for tab folders.
 */
public final class TabFolders {

    private TabFolders() {
    }

    /** Closes every tab of the folder, disposing the controls they show. */
    public static void clear(CTabFolder folder) {
        if (folder == null || folder.isDisposed()) {
            return;
        }
        for (CTabItem item : folder.getItems()) {
            // The control is read before the item is disposed, since SWT throws when a disposed
            // widget is asked.
            Control control = item.getControl();
            item.dispose();
            // A control that is already disposed is skipped, so it is never disposed twice.
            if (control != null && !control.isDisposed()) {
                control.dispose();
            }
        }
    }
}

package t3.utils.export.connection;

import org.eclipse.jface.viewers.ColumnViewer;
import org.eclipse.swt.widgets.Shell;

/**
 * The table of import targets whose database names can be edited; runs {@link #onChange} after
 * each edit.
 */
class DatabasePanel {

    final ColumnViewer viewer;
    final Runnable onChange;

    DatabasePanel(ColumnViewer viewer, Runnable onChange) {
        this.viewer = viewer;
        this.onChange = onChange;
    }

    /**
     * Taken from the viewer's control on each call, so it follows whatever shell holds that
     * control.
     */
    Shell getShell() {
        return viewer.getControl().getShell();
    }
}

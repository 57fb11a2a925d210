package app.utils.docsview;

import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TableViewerFocusCellManager;
import org.eclipse.swt.widgets.Table;

/**
 * A table viewer whose cells can take the keyboard focus one by one (through a focus cell
 * manager), and that tells whether its table has the focus.
 */
public class ContentViewer extends TableViewer {

    /**
     * Only held here; the cell editors are tied to this manager.
     */
    private TableViewerFocusCellManager focusCellManager;

    public ContentViewer(Table table) {
        super(table);
    }

    /** The manager that moves the focus between the cells; the editors are tied to it. */
    public void setFocusCellManager(TableViewerFocusCellManager focusCellManager) {
        this.focusCellManager = focusCellManager;
    }

    /**
     * Same as setFocusCellManager.
     */
    public void setFocusManager(TableViewerFocusCellManager focusCellManager) {
        setFocusCellManager(focusCellManager);
    }

    /** True while the table has the keyboard focus, so a change comes from the user. */
    public boolean hasFocus() {
        // A disposed SWT control throws on isFocusControl, so a disposed table counts as not
        // focused.
        return !getTable().isDisposed() && getTable().isFocusControl();
    }
}

package t3.eldanex.mongodb.querybuilder.gui;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.widgets.Label;

/**
 * Shows the move cursor on a row's drag handle while the mouse button is down on it.
 */
class MoveHandleListener extends MouseAdapter {

    final ProjectionRow row;
    final Label handle;

    MoveHandleListener(ProjectionRow row, Label handle) {
        this.row = row;
        this.handle = handle;
    }

    @Override
    public void mouseDown(MouseEvent e) {
        handle.setCursor(handle.getDisplay().getSystemCursor(SWT.CURSOR_SIZEALL));
    }

    @Override
    public void mouseUp(MouseEvent e) {
        handle.setCursor(null);
    }
}

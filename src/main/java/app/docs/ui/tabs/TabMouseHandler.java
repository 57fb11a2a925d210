package app.docs.ui.tabs;

import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;

/**
 * A click on the tabs of the detail panel tells the detail listener that the panel has the
 * focus.
 */
class TabMouseHandler extends MouseAdapter {
    final SchemaDetailPanel panel;
    final SchemaDetailListener listener;

    TabMouseHandler(SchemaDetailPanel panel, SchemaDetailListener listener) {
        this.panel = panel;
        this.listener = listener;
    }

    @Override
    public void mouseDown(MouseEvent e) {
        listener.onCommentFocused();
    }
}

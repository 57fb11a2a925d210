package app.docs.ui.tabs;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Choosing the Comments tab of the detail panel puts the focus in the comment and tells the
 * detail listener.
 */
class TabSelectionHandler extends SelectionAdapter {
    final SchemaDetailPanel panel;
    final SchemaDetailListener listener;

    TabSelectionHandler(SchemaDetailPanel panel, SchemaDetailListener listener) {
        this.panel = panel;
        this.listener = listener;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        if (panel.tabFolder.getSelection() != null && panel.tabFolder.getSelection().getControl() == panel.commentsPage) {
            panel.commentText.setFocus();
            listener.onCommentFocused();
        }
    }
}

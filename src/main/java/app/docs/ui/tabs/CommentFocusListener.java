/*
 * Reports each focus gain to the panel's current detailListener as onCommentFocused; the panel
 * attaches it to its comment box.
 */
package app.docs.ui.tabs;

import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;

class CommentFocusListener extends FocusAdapter {
    final SchemaDetailPanel panel;

    CommentFocusListener(SchemaDetailPanel panel) {
        this.panel = panel;
    }

    @Override
    public void focusGained(FocusEvent e) {
        panel.detailListener.onCommentFocused();
    }
}

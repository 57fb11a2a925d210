package t3.eldanex.gui.schema;

import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;

/**
 * The source tree gained focus: the navigator shows the source collection.
 */
class FieldTreeFocusListener extends FocusAdapter {
    final ReschemaEditor editor;

    FieldTreeFocusListener(ReschemaEditor owner) {
        this.editor = owner;
    }

    @Override
    public void focusGained(FocusEvent e) {
        // Each focus gain shows the source again, even with the selection unchanged.
        editor.showSourceDetails();
    }
}

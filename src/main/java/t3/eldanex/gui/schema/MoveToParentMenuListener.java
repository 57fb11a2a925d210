package t3.eldanex.gui.schema;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * "Move selected field to parent" (target menu): calls the Reschema editor's moveFieldToParent.
 */
class MoveToParentMenuListener extends SelectionAdapter {
    final ReschemaEditor editor;

    MoveToParentMenuListener(ReschemaEditor owner) {
        this.editor = owner;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        // The event's details are not used; everything is left to moveFieldToParent.
        editor.moveFieldToParent();
    }
}

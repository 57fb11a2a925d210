package t3.eldanex.gui.schema;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * "Move selected field up" (toolbar): calls the Reschema editor's moveFieldUp.
 */
class ExportPresenter extends SelectionAdapter {
    final ReschemaEditor editor;

    ExportPresenter(ReschemaEditor owner) {
        this.editor = owner;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        // The event's details are ignored; the editor moves its selection.
        editor.moveFieldUp();
    }
}

package t3.eldanex.gui.schema;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * "Unwind" (toolbar) unwinds the selected array or object: calls the Reschema editor's unwindField.
 */
class UnwindListener extends SelectionAdapter {
    final ReschemaEditor editor;

    UnwindListener(ReschemaEditor owner) {
        this.editor = owner;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        editor.unwindField();
    }
}

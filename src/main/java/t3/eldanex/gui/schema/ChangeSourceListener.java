package t3.eldanex.gui.schema;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * "Change Source" (toolbar) changes the selected target field's source: calls the Reschema editor's changeFieldSource.
 */
class ChangeSourceListener extends SelectionAdapter {
    final ReschemaEditor editor;

    ChangeSourceListener(ReschemaEditor owner) {
        this.editor = owner;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        // The target menu's item calls the same method, so toolbar and menu stay in step.
        editor.changeFieldSource();
    }
}

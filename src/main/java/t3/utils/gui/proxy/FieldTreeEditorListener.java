package t3.utils.gui.proxy;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Forwards every selection on the widget to the editor's handleSelection and ignores the event
 * details.
 */
class FieldTreeEditorListener extends SelectionAdapter {
    final FieldTreeEditor editor;

    FieldTreeEditorListener(FieldTreeEditor fieldTreeEditor) {
        this.editor = fieldTreeEditor;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        editor.handleSelection();
    }
}

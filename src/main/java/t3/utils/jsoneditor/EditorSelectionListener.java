/*
 * Forwards a toolbar selection to the owning container's editor, which runs its toolbar action;
 * the listener holds no other state.
 */
package t3.utils.jsoneditor;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class EditorSelectionListener
        extends SelectionAdapter {

    final EditorContainer owner;

    EditorSelectionListener(EditorContainer owner) {
        this.owner = owner;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        owner.editor.runToolbarAction();
    }

}

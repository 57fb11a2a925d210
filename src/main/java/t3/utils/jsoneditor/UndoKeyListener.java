/*
 * Refreshes the undo/redo toolbar buttons when Ctrl with the z key code is pressed in the editor
 * text; it changes only button state and undoes nothing itself.
 */
package t3.utils.jsoneditor;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;

class UndoKeyListener
        extends KeyAdapter {

    final JsonEditorDialog dialog;

    UndoKeyListener(JsonEditorDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void keyPressed(final KeyEvent e) {
        if ((e.stateMask & SWT.CTRL) == SWT.CTRL && e.keyCode == 'z') {
            dialog.updateUndoRedoState();
        }
    }

}

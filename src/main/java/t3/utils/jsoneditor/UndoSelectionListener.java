/*
 * Runs an undo when the toolbar Undo item is selected, then enables that item only if the viewer
 * has an undo manager with more to undo; disabled when no manager exists. The redo item is not
 * touched here.
 */
package t3.utils.jsoneditor;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class UndoSelectionListener
        extends SelectionAdapter {

    final JsonEditorDialog dialog;

    UndoSelectionListener(JsonEditorDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        dialog.editor.undo();
        if (dialog.editor.getTextViewer().getUndoManager() == null) {
            dialog.undoItem.setEnabled(false);
        } else {
            dialog.undoItem.setEnabled(dialog.editor.getTextViewer().getUndoManager().undoable());
        }
    }

}

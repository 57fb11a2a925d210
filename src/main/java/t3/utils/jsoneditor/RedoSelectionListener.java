package t3.utils.jsoneditor;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Redoes the last undone edit of the JSON editor dialog and refreshes its undo and redo buttons.
 */
class RedoSelectionListener extends SelectionAdapter {
    final JsonEditorDialog dialog;

    RedoSelectionListener(JsonEditorDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        dialog.editor.redo();
        // Refreshed after redo so that both buttons show what can still be undone or redone.
        dialog.updateUndoRedoState();
    }
}

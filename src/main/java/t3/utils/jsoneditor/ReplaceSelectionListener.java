package t3.utils.jsoneditor;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * The Replace button of the JSON editor dialog: opens the editor's find/replace in replace mode.
 */
class ReplaceSelectionListener extends SelectionAdapter {
    final JsonEditorDialog dialog;

    ReplaceSelectionListener(JsonEditorDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        dialog.editor.openFindReplace(false, true);
    }
}

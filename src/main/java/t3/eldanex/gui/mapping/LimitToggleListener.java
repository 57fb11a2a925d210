package t3.eldanex.gui.mapping;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * The preview's "Limit length of arrays" box: enables the length field with it and runs the
 * preview again.
 */
class LimitToggleListener extends SelectionAdapter {

    /**
     * The editor owns the limit toggle and field that this listener reads.
     */
    private final QueryMappingEditor editor;

    LimitToggleListener(QueryMappingEditor editor) {
        this.editor = editor;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        // The length field is enabled only while the box is checked.
        editor.limitText.setEnabled(editor.limitToggle.getSelection());
        // Runs the preview again so it follows the new limit.
        editor.refreshAll();
    }
}

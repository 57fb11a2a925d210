package t3.eldanex.gui.mapping;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * The schema view's "Clean up unused datasets" button.
 */
class ClearUnusedListener extends SelectionAdapter {

    private final QueryMappingEditor editor;

    ClearUnusedListener(QueryMappingEditor editor) {
        this.editor = editor;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        // Only forwards the click. The editor decides which datasets count as unused.
        editor.cleanUnused();
    }
}

package t3.utils.ar.tabs;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * The button of the session-restore overlay that stops restoring the remaining tabs.
 */
class AbortRestoreListener extends SelectionAdapter {

    final EditorContainer container;

    AbortRestoreListener(EditorContainer container) {
        this.container = container;
    }

    @Override
    public void widgetSelected(SelectionEvent event) {
        container.abortRestore();
    }
}

package t3.eldanex.gui.schema;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Switching the log tabs writes the pending log lines to the log console: calls the Reschema editor's flushLog.
 */
class LogTabSelectionListener extends SelectionAdapter {
    final ReschemaEditor editor;

    LogTabSelectionListener(ReschemaEditor owner) {
        this.editor = owner;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        // Flushes at once instead of waiting for the timer task.
        editor.flushLog();
    }
}

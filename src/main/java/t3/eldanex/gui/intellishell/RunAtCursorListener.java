package t3.eldanex.gui.intellishell;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Runs the statement at the cursor when the editor's run-at-cursor item is selected.
 */
class RunAtCursorListener extends SelectionAdapter {

    final ScriptEditor owner;

    RunAtCursorListener(ScriptEditor owner) {
        this.owner = owner;
    }

    @Override
    public void widgetSelected(SelectionEvent event) {
        owner.runStatementAtCursor();
    }
}

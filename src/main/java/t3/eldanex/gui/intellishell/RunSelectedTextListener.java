package t3.eldanex.gui.intellishell;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Runs the selected text when the editor's Run selection item is selected.
 */
class RunSelectedTextListener extends SelectionAdapter {

    final ScriptEditor owner;

    RunSelectedTextListener(ScriptEditor owner) {
        this.owner = owner;
    }

    @Override
    public void widgetSelected(SelectionEvent event) {
        owner.runSelection();
    }
}

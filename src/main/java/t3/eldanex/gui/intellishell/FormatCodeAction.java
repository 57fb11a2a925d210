package t3.eldanex.gui.intellishell;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Formats the script of the editor when its Format Code item is selected.
 */
class FormatCodeAction extends SelectionAdapter {

    final ScriptEditor owner;

    FormatCodeAction(ScriptEditor owner) {
        this.owner = owner;
    }

    @Override
    public void widgetSelected(SelectionEvent event) {
        // Formats the owner's own editor, whichever script tab is active.
        owner.getEditor().formatCode();
    }
}

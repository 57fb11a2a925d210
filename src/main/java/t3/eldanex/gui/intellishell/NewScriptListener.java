package t3.eldanex.gui.intellishell;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * The "New" button: starts a new script, after asking about unsaved changes.
 */
class NewScriptListener extends SelectionAdapter {
    final AbstractIntelliShellPanel owner;

    NewScriptListener(AbstractIntelliShellPanel owner) {
        this.owner = owner;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        // Any question about unsaved changes is left to the panel's openNewScript.
        owner.openNewScript();
    }
}

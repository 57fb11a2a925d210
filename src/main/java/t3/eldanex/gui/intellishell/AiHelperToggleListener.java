package t3.eldanex.gui.intellishell;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * The "AI Helper" button: opens or closes the AI helper beside the editor.
 */
class AiHelperToggleListener extends SelectionAdapter {
    final AbstractIntelliShellPanel owner;

    AiHelperToggleListener(AbstractIntelliShellPanel owner) {
        this.owner = owner;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        // The panel decides whether the helper opens or closes; this listener only forwards each
        // click.
        owner.toggleAiHelper();
    }
}

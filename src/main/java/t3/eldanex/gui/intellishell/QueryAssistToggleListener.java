package t3.eldanex.gui.intellishell;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * The "Enable Query Assist" button. The check box has already flipped, so the state before the
 * click is the opposite of its selection; turning assist off asks for confirmation first.
 */
class QueryAssistToggleListener extends SelectionAdapter {
    final AbstractIntelliShellPanel owner;

    QueryAssistToggleListener(AbstractIntelliShellPanel owner) {
        this.owner = owner;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        owner.setQueryAssist(!owner.queryAssistItem.getSelection());
    }
}

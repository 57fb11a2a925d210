/*
 * Handles the Open in IntelliShell item: it refreshes the owner, then loads the current target
 * into the active tab's container only while MongoDB Shell is the selected language.
 */
package t3.eldanex.gui.querycode;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class RunInShellListener extends SelectionAdapter {
    final QueryCodeWidget owner;

    RunInShellListener(QueryCodeWidget owner) {
        this.owner = owner;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        owner.refresh();
        if (owner.isShellSelected()) {
            owner.runInShell();
        }
    }

}

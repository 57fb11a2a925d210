/*
 * Forwards a choice in the language combo to the owner's onLanguageChanged, which regenerates the
 * code, stores or reverts the choice and updates the toolbar items.
 */
package t3.eldanex.gui.querycode;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class LanguageSelectionListener extends SelectionAdapter {
    final QueryCodeWidget owner;

    LanguageSelectionListener(QueryCodeWidget owner) {
        this.owner = owner;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        owner.onLanguageChanged();
    }

}

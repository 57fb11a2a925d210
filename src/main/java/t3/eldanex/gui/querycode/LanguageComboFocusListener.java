/*
 * Calls the owner widget's refresh hook whenever the language combo gains focus; createLanguageRow
 * attaches it to the combo.
 */
package t3.eldanex.gui.querycode;

import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;

class LanguageComboFocusListener extends FocusAdapter {
    final QueryCodeWidget owner;

    LanguageComboFocusListener(QueryCodeWidget owner) {
        this.owner = owner;
    }

    @Override
    public void focusGained(FocusEvent e) {
        owner.refresh();
    }

}

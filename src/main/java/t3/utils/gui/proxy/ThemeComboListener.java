/*
 * Forwards each selection event to the page's handleSelection; the event itself is not inspected
 * here.
 */
package t3.utils.gui.proxy;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class ThemeComboListener extends SelectionAdapter {
    final AppearancePage editor;

    ThemeComboListener(AppearancePage page) {
        this.editor = page;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        editor.handleSelection();
    }
}

package t3.utils.gui.proxy;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Enables the maximum tab count only while the limit checkbox is checked.
 */
class LimitCheckboxListener extends SelectionAdapter {

    final IntelliShellTabsPage page;

    LimitCheckboxListener(IntelliShellTabsPage page) {
        this.page = page;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        // Pushes the checkbox state to the tab count field.
        page.setLimitEnabled(page.isLimitEnabled());
    }
}

package t3.eldanex.gui.aihelp;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * The links of the helper's notices ("Enable AI Helper", "Add API Key"): open the AI helper's page
 * of the preferences, where both are set.
 */
class NoticeLinkListener extends SelectionAdapter {

    final AiHelperPanel panel;

    NoticeLinkListener(AiHelperPanel panel) {
        this.panel = panel;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        // Both links lead to the same preferences page, so one listener serves both.
        panel.openSettings();
    }
}

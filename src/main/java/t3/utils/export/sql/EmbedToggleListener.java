/*
 * Stores the embed checkbox state as the panel options' sub-document flag, then tells the panel's
 * change callback.
 */
package t3.utils.export.sql;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class EmbedToggleListener extends SelectionAdapter {
    final ImportOptionsPanel panel;

    EmbedToggleListener(ImportOptionsPanel panel) {
        this.panel = panel;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        panel.getOptions().setAllowSubDocuments(panel.embedCheckbox.getSelection());
        // This runs after the option is stored, so the callback sees the new value.
        panel.onChange.run();
    }
}

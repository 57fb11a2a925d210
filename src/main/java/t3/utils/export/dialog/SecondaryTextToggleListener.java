/*
 * Toggles the SQL panel's secondary value: checking enables the text box and stores its text,
 * unchecking disables it and stores null.
 */
package t3.utils.export.dialog;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class SecondaryTextToggleListener extends SelectionAdapter {

    final SqlExportPanel panel;

    SecondaryTextToggleListener(SqlExportPanel panel) {
        this.panel = panel;
    }

    public void widgetSelected(SelectionEvent e) {
        boolean selected = panel.secondaryTextCheckbox.getSelection();
        panel.secondaryText.setEnabled(selected);
        if (selected) {
            // The text is read once, at toggle time; later edits to the box are not stored by this
            // listener.
            panel.exportUnit.getSqlOptions().secondaryValue = panel.secondaryText.getText();
        }
        else {
            panel.exportUnit.getSqlOptions().secondaryValue = null;
        }
        panel.applyOptions();
        panel.changeCallback.run();
    }
}

/*
 * Toggles the SQL panel's primary value: checking enables the text box and stores its text,
 * unchecking disables it and stores null.
 */
package t3.utils.export.dialog;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class PrimaryTextToggleListener extends SelectionAdapter {

    final SqlExportPanel panel;

    PrimaryTextToggleListener(SqlExportPanel panel) {
        this.panel = panel;
    }

    public void widgetSelected(SelectionEvent e) {
        boolean selected = panel.primaryTextCheckbox.getSelection();
        panel.primaryText.setEnabled(selected);
        if (selected) {
            // The text is read once, at toggle time; later edits to the box are not stored by this
            // listener.
            panel.exportUnit.getSqlOptions().primaryValue = panel.primaryText.getText();
        }
        else {
            panel.exportUnit.getSqlOptions().primaryValue = null;
        }
        panel.applyOptions();
        panel.changeCallback.run();
    }
}

/*
 * Writes the checkbox state into the shared AppSettings and saves it on every selection, so the
 * choice persists at once.
 */
package app.utils.connman;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Button;

import t3.utils.store.AppSettings;

class ToggleSettingListener extends SelectionAdapter {
    final SettingsPanel owner;
    final Button checkbox;

    ToggleSettingListener(SettingsPanel settingsPanel, Button checkbox) {
        this.owner = settingsPanel;
        this.checkbox = checkbox;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        AppSettings.getInstance().setSelected(checkbox.getSelection());
        AppSettings.getInstance().save();
    }

}

/*
 * When the widget is selected, resets the remembered dialog choices in AppSettings, sets
 * trialNeverAsk back to false in the TrialSettings property store and saves that store, then shows
 * an info dialog on the owner's shell confirming the reset.
 */
package t3.utils.gui.proxy;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import t3.utils.store.AppSettings;
import t3.utils.store.PropertyStore;
import t3.utils.store.PropertyStoreProvider;
import t3.utils.gui.dialogs.MessageDialogs;

class ResetDialogsListener extends SelectionAdapter {
    final NotificationPreferences owner;

    ResetDialogsListener(NotificationPreferences owner) {
        this.owner = owner;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        AppSettings.getInstance().getDialogSettings().reset();
        PropertyStore trialSettings = PropertyStoreProvider.getInstance().getStore("TrialSettings");
        trialSettings.setBoolean("trialNeverAsk", false);
        trialSettings.save();

        MessageDialogs.showInfo(owner.container.getShell(),
            "Reset Dialog & Warnings", "All dialogs and warnings with \"Don't show this message again\" are reset.");
    }
}

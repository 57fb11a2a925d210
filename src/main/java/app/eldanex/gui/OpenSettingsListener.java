package app.eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Forwards a selection of the bound widget to the data manager's settings action; when built with
 * an OptionSet it toggles the indexes view of the application window instead.
 */
class OpenSettingsListener extends SelectionAdapter {
   final DataManager dataManager;
   final OptionSet settings;

   OpenSettingsListener(DataManager dataManager) {
      this.dataManager = dataManager;
      this.settings = null;
   }

   OpenSettingsListener(DataManager mainWindow, OptionSet settings) {
      this.dataManager = mainWindow;
      this.settings = settings;
   }

   @Override
   public void widgetSelected(SelectionEvent e) {
      if (settings != null) {
         // showResults is read at click time, so later changes to the shared OptionSet take effect.
         this.dataManager.appWindow.toggleIndexes(this.settings.showResults);
         return;
      }
      dataManager.appWindow.openSettingsDialog(AppWindow.getShell());
   }
}

package app.eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class OpenSettingsListener extends SelectionAdapter {
    final OptionSet settings;
    final DataManager mainWindow;

    OpenSettingsListener(DataManager mainWindow, OptionSet settings) {
        this.mainWindow = mainWindow;
        this.settings = settings;
    }

    @Override
    public void widgetSelected(SelectionEvent event) {
        // showResults is read at click time, so later changes to the shared OptionSet take effect.
        this.mainWindow.appWindow.toggleIndexes(this.settings.showResults);
    }
}

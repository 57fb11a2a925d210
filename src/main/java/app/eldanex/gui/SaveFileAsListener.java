package app.eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import t3.utils.save.SaveDialogs;

/**
 * File > Save > Save file as: saves the script of the active tab to a file the user chooses.
 */
class SaveFileAsListener extends SelectionAdapter {

    /**
     * The menu builder. Its connection is read at each click, so the save acts on whatever
     * connection the builder holds at that moment.
     */
    final MainMenuBuilder owner;

    SaveFileAsListener(MainMenuBuilder owner) {
        this.owner = owner;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        // saveActive always lets the user pick the file.
        SaveDialogs.saveActive(owner.connection);
    }
}

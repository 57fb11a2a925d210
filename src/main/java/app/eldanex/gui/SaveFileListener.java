package app.eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import t3.utils.save.SaveDialogs;

/**
 * File > Save > Save file: saves the script of the active tab to its file, asking for one when
 * it has none.
 */
class SaveFileListener extends SelectionAdapter {

    /**
     * The menu builder. Its connection is read at each click, never kept here, so the save follows
     * the connection the builder holds when the item is chosen.
     */
    final MainMenuBuilder owner;

    SaveFileListener(MainMenuBuilder owner) {
        this.owner = owner;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        // saveActiveAs saves to the tab's own file; the chooser opens only when it has none.
        SaveDialogs.saveActiveAs(owner.connection);
    }
}

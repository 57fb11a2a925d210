package app.eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Collection > Open Map-Reduce: the Map-Reduce editor on the collection selected in the navigator.
 */
class WindowSelectionListener extends SelectionAdapter {

    final MainMenuBuilder owner;

    WindowSelectionListener(MainMenuBuilder owner) {
        this.owner = owner;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        // Reads the owner's appWindow at each click, so the owner's window must be set before the
        // menu is used.
        owner.appWindow.openMapReduce();
    }
}

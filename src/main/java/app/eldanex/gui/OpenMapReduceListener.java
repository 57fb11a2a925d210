package app.eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Collection > Open Map-Reduce: the Map-Reduce editor on the collection selected in the navigator.
 */
class OpenMapReduceListener extends SelectionAdapter {

    final MainMenuBuilder owner;

    OpenMapReduceListener(MainMenuBuilder owner) {
        this.owner = owner;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        owner.appWindow.openMapReduce();
    }
}

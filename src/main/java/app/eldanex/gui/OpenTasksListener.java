package app.eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * File > Open Tasks: the Tasks tab.
 */
class OpenTasksListener extends SelectionAdapter {

    final MainMenuBuilder owner;

    OpenTasksListener(MainMenuBuilder owner) {
        this.owner = owner;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        // Unlike the other File openers, openTasks takes no argument.
        owner.appWindow.openTasks();
    }
}

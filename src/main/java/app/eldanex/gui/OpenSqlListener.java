package app.eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * File > Open SQL: a SQL query tab on the database or collection selected in the navigator.
 */
class OpenSqlListener extends SelectionAdapter {

    final MainMenuBuilder owner;

    OpenSqlListener(MainMenuBuilder owner) {
        this.owner = owner;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        // The argument is the same MainMenuBuilder.SHELL_MENU as the other navigator-based
        // openers.
        owner.appWindow.openSqlQuery(MainMenuBuilder.SHELL_MENU);
    }
}

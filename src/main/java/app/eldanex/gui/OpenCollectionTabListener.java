package app.eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Collection > Open Collection Tab: a collection tab on the collection or view selected in the navigator.
 */
class OpenCollectionTabListener extends SelectionAdapter {

    final MainMenuBuilder owner;

    OpenCollectionTabListener(MainMenuBuilder owner) {
        this.owner = owner;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        // The Open IntelliShell and Open SQL listeners pass the same MainMenuBuilder.SHELL_MENU
        // argument.
        owner.appWindow.openCollection(MainMenuBuilder.SHELL_MENU);
    }
}

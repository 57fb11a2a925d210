package app.eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * File > Open IntelliShell: a shell on the connection or database selected in the navigator.
 */
class OpenIntelliShellListener extends SelectionAdapter {

    final MainMenuBuilder owner;

    OpenIntelliShellListener(MainMenuBuilder owner) {
        this.owner = owner;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        // The argument is the same MainMenuBuilder.SHELL_MENU that the Open SQL and collection tab
        // listeners pass.
        owner.appWindow.openIntelliShell(MainMenuBuilder.SHELL_MENU);
    }
}

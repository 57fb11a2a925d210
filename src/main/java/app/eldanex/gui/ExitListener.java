package app.eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * File > Exit: closes the main window, which asks the open tabs first, as closing the window by
 * its title bar does.
 */
class ExitListener extends SelectionAdapter {

    final MainMenuBuilder owner;

    ExitListener(MainMenuBuilder owner) {
        this.owner = owner;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        // Closing rather than disposing sends the shell's close event, so its listeners can still
        // refuse, as with the title bar.
        AppWindow.getShell().close();
    }
}

package app.eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * File > Server Build Info: the build info of the server of the connection selected in the navigator.
 */
class ServerBuildInfoListener extends SelectionAdapter {

    /**
     * The menu builder; its app window is read at each click.
     */
    final MainMenuBuilder owner;

    ServerBuildInfoListener(MainMenuBuilder owner) {
        this.owner = owner;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        // Which connection is used is left to the window's navigator selection.
        owner.appWindow.openServerBuildInfo();
    }
}

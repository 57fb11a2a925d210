package app.eldanex.gui;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.ToolItem;

/**
 * The Connect button of the global toolbar: its arrow lists the recent connections, the button
 * itself opens the connect dialog.
 */
class ConnectSelectionListener extends SelectionAdapter {

    final ToolItem item;

    ConnectSelectionListener(ToolItem item) {
        this.item = item;
    }

    @Override
    public void widgetSelected(SelectionEvent event) {
        // ARROW means the drop-down arrow of the tool item was clicked. Any other selection is a
        // click on the button body.
        if (event.detail == SWT.ARROW) {
            GlobalToolBar.showRecentConnections(item);
        } else {
            GlobalToolBar.appWindow.getMongoDbApp().openConnectDialog(true);
        }
    }
}

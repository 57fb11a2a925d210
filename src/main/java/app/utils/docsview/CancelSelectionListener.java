/*
 * Responds to the cancel control of a docs view by cancelling the operation that is running, or by
 * explaining in a dialog that it cannot be cancelled.
 */
package app.utils.docsview;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import t3.utils.gui.dialogs.MessageDialogs;

class CancelSelectionListener extends SelectionAdapter {

    final BaseDocsView view;

    CancelSelectionListener( BaseDocsView view ) {
        this.view = view;
    }

    @Override
    public void widgetSelected( SelectionEvent e ) {
        // The view's cancellable flag is read at click time, so the outcome depends on the
        // operation that is running when the control is pressed.
        if( view.cancellable ) {
            view.cancelOperation();
        } else {
            MessageDialogs.showInformation( view.getShell( ), "Cancel operation",
                    "The current server-side operation cannot be cancelled." );
        }
    }

}

/*
 * On each selection event, reads the list viewer's current selection and passes it, unchanged, to
 * the supplied handler.
 */
package app.utils.connman;

import java.util.function.Consumer;

import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.ListViewer;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class SelectionForwardListener extends SelectionAdapter {
    final ListViewer viewer;
    final Consumer selectionHandler;
    final ConnectionSettingsPanel owner;

    SelectionForwardListener( ConnectionSettingsPanel owner, ListViewer viewer, Consumer selectionHandler ) {
        super();
        this.owner = owner;
        this.viewer = viewer;
        this.selectionHandler = selectionHandler;
    }

    @Override
    public void widgetSelected( final SelectionEvent e ) {
        final IStructuredSelection selection = (IStructuredSelection)this.viewer.getSelection();
        // The whole structured selection is handed over even when it is empty, so the handler must
        // cope with that case.
        this.selectionHandler.accept( selection );
    }
}

/*
 * Removes every currently selected item from the shared entries list and refreshes the list viewer
 * to show the change.
 */
package app.utils.connman;

import java.util.List;

import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.ListViewer;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class RemoveSelectedListener extends SelectionAdapter {
    final ListViewer viewer;
    final List entries;
    final ConnectionSettingsPanel owner;

    RemoveSelectedListener( ConnectionSettingsPanel owner, ListViewer viewer, List entries ) {
        super();
        this.owner = owner;
        this.viewer = viewer;
        this.entries = entries;
    }

    @Override
    public void widgetSelected( final SelectionEvent e ) {
        final IStructuredSelection selection = (IStructuredSelection)this.viewer.getSelection();
        // With an empty selection the list is left alone and the viewer is not refreshed.
        if ( !selection.isEmpty() ) {
            // removeAll drops every element equal to any selected item, so duplicates of a
            // selected entry are removed as well.
            this.entries.removeAll( selection.toList() );
            this.viewer.refresh();
        }
    }
}

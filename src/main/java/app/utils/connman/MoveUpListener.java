/*
 * Moves the selected TagSet one position earlier in the shared entries list and refreshes the list
 * viewer. Because the list is shared, the owner sees the new order directly.
 */
package app.utils.connman;

import com.mongodb.TagSet;

import java.util.Collections;
import java.util.List;

import org.eclipse.jface.viewers.ListViewer;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class MoveUpListener extends SelectionAdapter {
    final ListViewer viewer;
    final List entries;
    final ConnectionSettingsPanel owner;

    MoveUpListener( ConnectionSettingsPanel owner, ListViewer viewer, List entries ) {
        super();
        this.owner = owner;
        this.viewer = viewer;
        this.entries = entries;
    }

    @Override
    public void widgetSelected( final SelectionEvent e ) {
        final Object selection = ( (StructuredSelection)this.viewer.getSelection() ).getFirstElement();
        // Only the first selected element is moved, and only if it is a TagSet. Anything else,
        // including an empty selection, is ignored.
        if ( selection instanceof TagSet ) {
            // If the element is not in the list, indexOf returns -1, which also fails the check
            // below.
            final int pos = this.entries.indexOf( selection );
            // Swaps the selected entry with the one before it. The first entry has no predecessor and
            // is left in place.
            if ( pos > 0 ) {
                // For example, selecting C in [A, B, C] gives pos 2, and the swap yields [A, C,
                // B].
                Collections.swap( this.entries, pos, pos - 1 );
                this.viewer.refresh();
            }
        }
    }
}

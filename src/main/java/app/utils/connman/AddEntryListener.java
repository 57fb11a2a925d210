/*
 * Adds a blank name/value row to the owner's entries when the button is selected, then refreshes
 * the viewer so the new row shows.
 */
package app.utils.connman;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import app.utils.docsview.ContentViewer;

class AddEntryListener extends SelectionAdapter {
    final ContentViewer viewer;
    final TagOwner owner;

    AddEntryListener( TagOwner owner, ContentViewer viewer ) {
        super();
        this.owner = owner;
        this.viewer = viewer;
    }

    @Override
    public void widgetSelected( final SelectionEvent e ) {
        // Both name and value start empty, and the refresh must follow the add or the viewer keeps
        // showing the old list.
        this.owner.entries.add( new NameValuePair( "", "" ) );
        this.viewer.refresh();
    }
}

/*
 * A tree model for the connection manager view. It rebuilds the viewer's contents on the UI thread
 * and reports filter changes back to its owning view.
 */
package app.utils.connman;

import java.util.List;

import org.eclipse.jface.viewers.TreeViewer;

import app.resource.ConnectionContext;
import t3.utils.swt.UiThread;
import app.utils.gui.ValidatedText;

/**
 * An implementation of the tree model.
 */
class ConnectionTreeModel extends ConnectionTreeViewerModel  {

    /**
     * The manager view that owns this model.
     */
    final ConnectionManagerView owner;

    ConnectionTreeModel( final ConnectionManagerView owner, final TreeViewer viewer, final ValidatedText filterText, final ConnectionContext context ) {
        super( viewer, filterText, context );
        this.owner = owner;
    }


    @Override
    public void setItems( final List items ) {
        // disable redraw to prevent flashing in the display
        UiThread.runInUi( this.viewer, (Runnable)() -> {
            this.viewer.getTree().setRedraw( false );
            this.populate( items, this.viewer );
            // State is restored after populate so that it applies to the freshly built items.
            // Redraw is turned back on only afterwards, so the tree paints once with its final
            // contents.
            this.restoreState();
            this.viewer.getTree().setRedraw( true );
        } );
    }

    @Override
    public void onFilterChanged() {
        super.onFilterChanged();
        // The superclass handles the filter first, so the match count that the owner reads
        // reflects the new filter.
        this.owner.updateMatchCount();
    }
}

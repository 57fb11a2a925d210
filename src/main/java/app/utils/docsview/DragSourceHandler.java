/*
 * Turns on the source's drag mode when a drag starts from the document view stack. When the drag
 * ends without a drop, it turns the mode back off, unless the mode was already on before the drag
 * began.
 */
package app.utils.docsview;

import java.util.function.Supplier;

import org.eclipse.swt.dnd.DND;
import org.eclipse.swt.dnd.DragSourceEvent;

class DragSourceHandler extends app.utils.DragAdapter {

    final DocsViewCallbacks source;

    final DocumentViewStack owner;

    DragSourceHandler( DocumentViewStack owner, Supplier supplier, DocsViewCallbacks source ) {
        super( supplier );
        this.owner = owner;
        this.source = source;
    }

    @Override
    public void dragStart( DragSourceEvent event ) {
        // wasDragMode records whether the mode was on before this drag, so that dragFinished only
        // undoes a switch that dragStart made itself.
        if (event != null) {
            if (!source.isDragMode()) {
                source.toggleDragMode( );
                wasDragMode = false;
            } else {
                wasDragMode = true;
            }
        }
    }

    public void dragFinished( DragSourceEvent event ) {
        // a cancelled drag switches the mode back unless it was already on before the drag
        if (event.detail == DND.DROP_NONE && !wasDragMode) {
            source.toggleDragMode( );
        }
    }
}

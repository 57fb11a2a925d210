package app.utils;

import java.util.function.Supplier;

import org.eclipse.swt.dnd.DragSourceAdapter;
import org.eclipse.swt.dnd.DragSourceEvent;

/**
 * Drag source listener whose dragged data comes from a supplier; subclasses record in
 * {@code hadSelection} whether a selection existed before the drag started.
 */
public class DragAdapter extends DragSourceAdapter {

    private final Supplier<?> delegate;

    protected boolean hadSelection;

    /** Whether the view's drag mode was on before the drag started (the documents views' name for it). */
    protected boolean wasDragMode;

    public DragAdapter(Supplier<?> delegate) {
        this.delegate = delegate;
    }

    @Override
    public void dragSetData(DragSourceEvent event) {
        // Called when the drop target asks for the data, so the supplier is read then rather than
        // when the drag starts.
        event.data = delegate.get();
    }
}

package app.utils;

import java.util.List;
import java.util.function.Consumer;

import org.eclipse.jface.util.LocalSelectionTransfer;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.dnd.DND;
import org.eclipse.swt.dnd.DropTarget;
import org.eclipse.swt.dnd.DropTargetAdapter;
import org.eclipse.swt.dnd.DropTargetEvent;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.widgets.Control;

/**
 * Makes a control a drop target for items dragged from a viewer (such as the navigator's tree):
 * the dropped selection is handed to the callback as a list.
 */
public class DropTargetBase extends DropTargetAdapter {

    private final Consumer callback;

    public DropTargetBase(Control control, Consumer callback) {
        this.callback = callback;
        DropTarget target = new DropTarget(control, DND.DROP_COPY | DND.DROP_MOVE | DND.DROP_LINK);
        // Only LocalSelectionTransfer is accepted, so only drags whose selection is held in that
        // transfer, from within this application, can be dropped here.
        target.setTransfer(new Transfer[] {LocalSelectionTransfer.getTransfer()});
        target.addDropListener(this);
    }

    @Override
    public void drop(DropTargetEvent event) {
        // event.data is not read; the selection comes from the transfer itself.
        ISelection selection = LocalSelectionTransfer.getTransfer().getSelection();
        // An empty or unstructured selection is ignored and the callback is not called.
        if (selection instanceof IStructuredSelection && !selection.isEmpty()) {
            List items = ((IStructuredSelection) selection).toList();
            callback.accept(items);
        }
    }
}

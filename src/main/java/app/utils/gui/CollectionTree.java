package app.utils.gui;

import java.util.function.Consumer;

import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.widgets.Composite;

import app.eldanex.gui.ConnectionTreePanel;
import app.utils.connman.Connection2;

/**
 * The tree of the open connections, their databases and collections, in which a target
 * collection is picked; each selection change goes to the handler. The given connection is
 * selected once the tree is filled.
 */
public class CollectionTree extends ConnectionTreePanel {

    public CollectionTree(Composite parent, boolean alternateTree, Consumer<IStructuredSelection> selectionHandler,
            Connection2 initialConnection) {
        super(parent, alternateTree, 0, selectionHandler, initialConnection);
    }

    /** Fills the tree with the open connections the first time; later calls keep it as it is. */
    public void refresh() {
        reloadNodes();
    }
}

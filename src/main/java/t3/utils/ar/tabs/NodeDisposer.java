package t3.utils.ar.tabs;

import java.util.function.Consumer;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Shell;

import t3.utils.swt.SplitPane;

/**
 * A disposer that removes a node
 */
class NodeDisposer implements Consumer{

    /**
     * The owning container
     */
    final EditorContainer owner;

    /**
     * Constructor - set the owning container
     *
     * @param owner - The owning container
     */
    NodeDisposer(EditorContainer owner) {
        this.owner = owner;
    }

    /**
     * Disposes of the node, and of its parent if that is a shell
     *
     * @param disposedNode - the node to dispose of
     */
    public void disposeNode( SplitPane disposedNode )  {

        // The parent is read before disposal, since it cannot be fetched from a disposed widget.
        Composite toDispose = disposedNode.getParent();

        //dispose of node
        disposedNode.dispose();

        //if shell, also dispose of shell
        if(toDispose instanceof Shell) {
            toDispose.dispose();
        }
    }

    @Override
    public void accept( Object disposedNode ) {
        disposeNode( (SplitPane) disposedNode );
    }
}

package app.utils.gui;

import java.util.concurrent.CompletableFuture;

import org.eclipse.swt.graphics.Image;

/**
 * A node of a lazily loaded tree: its label and icon, and its children, which it fetches on
 * request.
 */
public interface LazyTreeNode {

    String getText();

    Image getImage();

    /**
     * Fetches the node's children; the future completes with the list of child nodes.
     */
    CompletableFuture loadChildren();

    /**
     * Whether the node has, or may have, children.
     */
    boolean hasChildren();
}

package app.utils.indextree;

import java.util.Collections;
import java.util.List;
import java.util.function.Consumer;

import org.eclipse.swt.graphics.Color;

import app.utils.connman.Connection2;

/**
 * A node of the connection tree (server, database, collection, view, index ...). Nodes know their
 * parent; the connection is the one of the server node above them.
 */
public abstract class SelectableItem {

    /** Selects nodes in the main window's navigator; the main window sets it when it opens. */
    private static volatile Consumer<List<SelectableItem>> navigator;

    private final SelectableItem parent;
    private Color color;
    private Boolean toggleState;

    protected SelectableItem(final SelectableItem parent) {
        this.parent = parent;
    }

    public abstract String getName();

    public SelectableItem getParent() {
        return parent;
    }

    /**
     * Selects this node in the navigator of the main window.
     */
    public void select() {
        // The field is read once, so a concurrent setNavigator cannot swap in null between the
        // check and the call.
        Consumer<List<SelectableItem>> selector = navigator;
        if (selector != null) {
            // The list is immutable and holds one element.
            selector.accept(List.of(this));
        }
    }

    public static void setNavigator(final Consumer<List<SelectableItem>> selector) {
        navigator = selector;
    }

    /** The open connection of the server this node belongs to. */
    public Connection2 getConnection() {
        // The call climbs to the first node that overrides it, giving null at the root if none
        // does.
        return parent == null ? null : parent.getConnection();
    }

    /** The node's own color; null means it shows its parent's. */
    public Color getColor() {
        // A node with no color under a red database shows red. A root with no color gives null.
        return color != null || parent == null ? color : parent.getColor();
    }

    public void setColor(final Color color) {
        this.color = color;
    }

    /** Whether the node is switched on (check box nodes); null when it has no such state. */
    public Boolean getToggleState() {
        return toggleState;
    }

    public void setToggleState(final Boolean toggleState) {
        this.toggleState = toggleState;
    }

    /** The node as shown in the tree. */
    public SelectableItem getTreeNode() {
        return this;
    }

    public List<? extends SelectableItem> getChildren() {
        return Collections.emptyList();
    }

    @Override
    public String toString() {
        return getName();
    }
}

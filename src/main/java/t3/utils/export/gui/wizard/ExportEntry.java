package t3.utils.export.gui.wizard;

import java.util.List;

import org.eclipse.jface.viewers.StyledString;

import t3.utils.export.node.ExportNode;

/**
 * One row of the export overview tree: a source node with its child rows. Its columns (name,
 * description, source label, link to the target) are read from the node.
 */
public class ExportEntry {

    protected final ExportNode node;
    private final List<ExportEntry> children;

    public ExportEntry(ExportNode node, List<ExportEntry> children) {
        this.node = node;
        // Children may be null, as for a unit row; getChildren returns it as given.
        this.children = children;
    }

    public ExportNode getNode() {
        return node;
    }

    public String getNodeName() {
        return node.getNodeName();
    }

    public String getDescription() {
        return node.getDescription();
    }

    public String getToolTip() {
        return node.getTooltip();
    }

    public String getDisplayName() {
        return node.getLabel();
    }

    public StyledString getStyledLabel() {
        return node.getStyledLabel();
    }

    /**
     * A plain source row links to no target.
     */
    public StyledString getStyledLink() {
        // A new empty label each call; subclasses with a target return its text.
        return new StyledString();
    }

    public boolean isTerminal() {
        return node.isTerminal();
    }

    public boolean isSelectable() {
        // A row can be picked only while its node is enabled.
        return node.isEnabled();
    }

    public List<ExportEntry> getChildren() {
        return children;
    }

    public boolean hasChildren() {
        // A null child list counts as no children.
        return children != null && !children.isEmpty();
    }
}

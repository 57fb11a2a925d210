package app.utils.indextree;

import java.util.function.Consumer;

import org.eclipse.jface.viewers.StyledString;

/**
 * A named node below a database (a collection or one of its fields) that shows a label.
 */
public class CollectionItem extends SelectableItem {

    private final String text;

    public CollectionItem(final String text, final SelectableItem parent) {
        super(parent);
        this.text = text;
    }

    @Override
    public String getName() {
        return text;
    }

    public String getAlias() {
        return getName();
    }

    public String getDecoration() {
        return "";
    }

    public StyledString getStyledLabel() {
        return new StyledString(getName() == null ? "" : getName());
    }

    public boolean hasLabel() {
        return true;
    }

    /** Hands the node's label(s) to the consumer. */
    public void forEachLabel(final Consumer consumer, final boolean showTypes) {
        consumer.accept(getStyledLabel());
    }

    /** The database node above this one, or null. */
    public DatabaseNode getDatabase() {
        SelectableItem node = getParent();
        while (node != null && !(node instanceof DatabaseNode)) {
            node = node.getParent();
        }
        return (DatabaseNode) node;
    }

    public String getDatabaseName() {
        final DatabaseNode database = getDatabase();
        return database == null ? null : database.getName();
    }

    public boolean isFolder() {
        return false;
    }

    public boolean isHidden() {
        return false;
    }

    public boolean isExcluded() {
        return false;
    }

    public boolean isRestricted() {
        return false;
    }
}

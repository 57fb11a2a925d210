package t3.utils.export.connection;

import java.util.ArrayList;
import java.util.List;

import app.utils.CheckStates;

/**
 * A node of the import tree: a database (no parent) or a collection in it. It keeps the name it
 * was read under (base name) and the name it will be imported as, which the user can change.
 */
public abstract class ImportNode {
    private final String baseName;
    private String name;
    private final ImportNode parent;
    private final List<ImportNode> children = new ArrayList<>();
    /**
     * New nodes start CHECKED, so everything is imported until the user unchecks it.
     */
    private CheckStates checked = CheckStates.CHECKED;

    protected ImportNode(String baseName, ImportNode parent) {
        this.baseName = baseName;
        // The import name starts as the base name; setName changes only the import name.
        this.name = baseName;
        this.parent = parent;
        if (parent != null) {
            // The child adds itself to its parent's list, so building a node links it in both
            // directions.
            parent.children.add(this);
        }
    }

    public String getBaseName() {
        return baseName;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public ImportNode getParent() {
        return parent;
    }

    /** The database that holds this node; the same as getParent. */
    public ImportNode getContainer() {
        // Null for a database, as for getParent.
        return parent;
    }

    public List<ImportNode> getChildren() {
        return children;
    }

    public boolean hasChildNodes() {
        return !children.isEmpty();
    }

    public CheckStates isChecked() {
        return checked;
    }

    public void setChecked(CheckStates checked) {
        this.checked = checked;
    }
}

package utils.sqlexport.mongomappings;

import java.util.List;

/**
 * A node of a mapping tree: a field mapping, the relationship of a field to its table, or the
 * primary key strategy of a relationship. Nodes know their parent, whether they are bound into a
 * tree, and contribute the columns they need to their tables.
 */
public interface MappingTreeNode {

    MappingTreeNode getParent();

    /**
     * Attaches the node; a node attached for the first time sets itself up.
     */
    void setParent(MappingTreeNode parent);

    /**
     * @return {@code true} while the node is part of a tree that is bound to a database
     */
    boolean isBound();

    MongoMapping getRootNode();

    /**
     * Adds the columns this node needs to its tables, and the mappings that changed to the list.
     */
    void collectRows(List rows);

    /**
     * @return A copy of the node, of the same kind, not attached to any parent
     */
    MappingTreeNode copyNode();
}

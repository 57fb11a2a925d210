package t3.eldanex.gui.schema.model;

import java.util.List;
import java.util.Map;

import app.utils.document.DocumentField;
import t3.eldanex.gui.fieldtree.FieldNode;
import t3.eldanex.gui.fieldtree.SchemaNode;
import t3.eldanex.gui.fieldtree.SchemaRoot;
import t3.eldanex.gui.schema.CollectionInfo;

/**
 * An element of a Reschema target tree, as the Reschema editor handles it: a target's root or one
 * of its fields ({@link t3.eldanex.gui.fieldtree.SchemaTreeNode} implements it).
 */
public interface SchemaElement {

    String getName();

    SchemaElement getParent();

    SchemaRoot getRoot();

    CollectionInfo getCollectionInfo();

    List<SchemaNode> getChildren();

    boolean hasChildren();

    boolean isArray();

    /** The source field the element is filled from, "" for none. */
    String getSourcePath();

    void addChild(SchemaNode node);

    void insertChild(SchemaNode node, int index);

    void removeChild(SchemaNode node);

    /** Adds a field built from the source field (with its children) and returns it. */
    FieldNode addFromSource(Map typeData, DocumentField sourceField);
}

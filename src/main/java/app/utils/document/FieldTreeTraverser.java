package app.utils.document;

import com.google.common.collect.TreeTraverser;

/**
 * A TreeTraverser that walks a DocumentField tree through the children of each node.
 */
class FieldTreeTraverser extends TreeTraverser<DocumentField> {
    final DocumentField root;

    FieldTreeTraverser(DocumentField root) {
        this.root = root;
    }

    /**
     * Containers supply their children through getChildren. Leaf types return a fresh empty list,
     * so the walk stops there.
     */
    @Override
    public Iterable<DocumentField> children(DocumentField field) {
        return field.getChildren();
    }
}

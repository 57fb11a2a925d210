package app.utils.document;

import com.google.common.collect.TreeTraverser;

/**
 * A TreeTraverser that walks a FieldSpecList tree through the children of each node.
 */
class FieldTreeTraverser extends TreeTraverser<FieldSpecList> {
    final FieldSpecList root;

    FieldTreeTraverser(FieldSpecList root) {
        this.root = root;
    }

    /**
     * Containers supply their children through getChildren. Leaf types return a fresh empty list,
     * so the walk stops there.
     */
    @Override
    public Iterable<FieldSpecList> children(FieldSpecList field) {
        return field.getChildren();
    }
}

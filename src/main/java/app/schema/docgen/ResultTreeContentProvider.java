/*
 * JFace tree content provider that shows an Analysis as one root node with its schema below. The
 * root FieldNode's children are the fields of its object node; other field nodes list their type
 * children, object nodes their fields, array nodes their elements, and other container nodes their
 * children. Anything else is a leaf, and parent links and child flags come from CommentedNode
 * itself.
 */
package app.schema.docgen;

import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.Viewer;

import app.scheme.analysis.Analysis;
import app.scheme.analysis.ArrayNode;
import app.scheme.analysis.CommentedNode;
import t3.schema.model.ContainerNode;
import app.scheme.analysis.FieldNode;
import app.scheme.analysis.ObjectNode;

public class ResultTreeContentProvider implements ITreeContentProvider {

    public Object[] getChildren(Object element) {
        if (element instanceof FieldNode) {
            FieldNode fn = (FieldNode) element;
            if (fn.isRoot()) {
                ObjectNode node = fn.getObjectNode();
                // A root with no object node shows as empty instead of failing.
                return node == null ? new Object[0] : node.getFields().toArray();
            } else {
                return fn.getChildren().toArray();
            }
        } else if (element instanceof ObjectNode) {
            return ((ObjectNode) element).getFields().toArray();
        } else if (element instanceof ArrayNode) {
            return ((ArrayNode) element).getElements().toArray();
        } else {
            return element instanceof ContainerNode ? ((ContainerNode) element).getChildren().toArray() : new Object[0];
        }
    }

    public Object getParent(Object element) {
        return element instanceof CommentedNode ? ((CommentedNode) element).getParent() : null;
    }

    public boolean hasChildren(Object element) {
        return element instanceof CommentedNode && ((CommentedNode) element).hasChildren();
    }

    /**
     * Any input other than an Analysis yields an empty tree.
     */
    public Object[] getElements(Object input) {
        if (input instanceof Analysis) {
            Analysis rw = (Analysis) input;
            return new Object[]{rw.root};
        } else {
            return new Object[0];
        }
    }

    /**
     * No cached state is held, so dispose and inputChanged have nothing to do.
     */
    public void dispose() {
    }

    public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
    }
}

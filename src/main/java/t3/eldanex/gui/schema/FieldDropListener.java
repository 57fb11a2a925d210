package t3.eldanex.gui.schema;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.math3.util.Pair;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.ViewerDropAdapter;
import org.eclipse.swt.dnd.TransferData;

import t3.eldanex.gui.fieldtree.SchemaNode;

/**
 * Dropping dragged target fields on a sibling moves them to the sibling's place.
 */
class FieldDropListener extends ViewerDropAdapter {
    final ReschemaEditor editor;

    FieldDropListener(ReschemaEditor owner, TreeViewer viewer) {
        super(viewer);
        this.editor = owner;
    }

    @Override
    public boolean validateDrop(Object target, int operation, TransferData transferType) {
        // Only a field node can take a drop; a root or empty space is refused.
        if (!(target instanceof SchemaNode)) {
            return false;
        }
        SchemaNode node = (SchemaNode) target;
        // Every dragged field must be a sibling of the target and not the target itself.
        return ((List<?>) editor.selectedFields()).stream()
            .allMatch(f -> f instanceof SchemaNode && f != node && ((SchemaNode) f).getParent() == node.getParent());
    }

    @Override
    public boolean performDrop(Object data) {
        SchemaNode target = (SchemaNode) getCurrentTarget();
        // All moved fields get the target's current index; moveFields decides how they are laid
        // in.
        int index = target.getParent().getChildren().indexOf(target);
        List<Pair<SchemaNode, Integer>> moves = new ArrayList<>();
        for (Object field : editor.selectedFields()) {
            moves.add(new Pair<>((SchemaNode) field, index));
        }
        editor.moveFields(moves);
        // The dragged text is not used; the moves come from the current selection.
        return true;
    }
}

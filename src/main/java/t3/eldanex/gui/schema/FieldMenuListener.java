package t3.eldanex.gui.schema;

import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.events.MenuAdapter;
import org.eclipse.swt.events.MenuEvent;
import org.eclipse.swt.widgets.MenuItem;

import t3.eldanex.gui.fieldtree.FieldNode;
import t3.eldanex.gui.fieldtree.SchemaNode;
import t3.eldanex.gui.fieldtree.SchemaRoot;

/**
 * The target tree's menu opens: its items are offered as the selection allows (field changes for
 * one unlocked field, moves for fields, relate with more than one target, undo/redo by history).
 */
class FieldMenuListener extends MenuAdapter {
    final ReschemaEditor editor;
    final MenuItem changeSource;
    final MenuItem changeType;
    final MenuItem addField;
    final MenuItem rename;
    final MenuItem delete;
    final MenuItem flatten;
    final MenuItem relate;
    final MenuItem extract;
    final MenuItem moveUp;
    final MenuItem moveDown;
    final MenuItem moveToParent;
    final MenuItem embed;
    final MenuItem unwind;
    final MenuItem undo;
    final MenuItem redo;

    FieldMenuListener(ReschemaEditor owner, MenuItem changeSource, MenuItem changeType, MenuItem addField, MenuItem rename,
            MenuItem delete, MenuItem flatten, MenuItem relate, MenuItem extract, MenuItem moveUp, MenuItem moveDown,
            MenuItem moveToParent, MenuItem embed, MenuItem unwind, MenuItem undo, MenuItem redo) {
        this.editor = owner;
        this.changeSource = changeSource;
        this.changeType = changeType;
        this.addField = addField;
        this.rename = rename;
        this.delete = delete;
        this.flatten = flatten;
        this.relate = relate;
        this.extract = extract;
        this.moveUp = moveUp;
        this.moveDown = moveDown;
        this.moveToParent = moveToParent;
        this.embed = embed;
        this.unwind = unwind;
        this.undo = undo;
        this.redo = redo;
    }

    @Override
    public void menuShown(MenuEvent e) {
        IStructuredSelection selection = editor.targetViewer.getStructuredSelection();
        Object first = selection.getFirstElement();
        boolean one = selection.size() == 1;
        boolean node = first instanceof SchemaNode;
        // "_id" can't be renamed, changed or deleted; delete is off when the first selected
        // element is "_id".
        boolean id = node && ((SchemaNode) first).getPath().equals("_id");
        // Field actions need exactly one unlocked FieldNode other than "_id".
        boolean field = one && first instanceof FieldNode && !((FieldNode) first).isLocked() && !id;
        // With no node, -1 and 0 keep moveUp, moveDown and embed off.
        int index = node ? ((SchemaNode) first).getParent().getChildren().indexOf(first) : -1;
        int size = node ? ((SchemaNode) first).getParent().getChildren().size() : 0;
        changeSource.setEnabled(field);
        // field implies first is a FieldNode, so && skips the cast otherwise; a field without a
        // source can't change type.
        changeType.setEnabled(field && !((FieldNode) first).getSourcePath().isEmpty());
        addField.setEnabled(one);
        // Elements of an array have no names, so they can't be renamed.
        rename.setEnabled(one && node && !id && !((SchemaNode) first).getParent().isArray());
        delete.setEnabled(!selection.isEmpty() && !id);
        flatten.setEnabled(field && ((FieldNode) first).hasChildren());
        // Relating needs a second target collection.
        relate.setEnabled(one && editor.targets.size() > 1);
        extract.setEnabled(field);
        unwind.setEnabled(field);
        moveUp.setEnabled(node && index > 0);
        moveDown.setEnabled(node && index < size - 1);
        // Moving to the parent needs a parent below the root.
        moveToParent.setEnabled(field && !(((SchemaNode) first).getParent() instanceof SchemaRoot));
        // Embedding needs a sibling above the field.
        embed.setEnabled(field && index > 0);
        undo.setEnabled(editor.history.canUndo());
        redo.setEnabled(editor.history.canRedo());
    }
}

package t3.eldanex.gui.schema;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.widgets.Tree;

/**
 * Keys in the source tree: Escape clears the selection, Delete deletes the selected custom fields.
 */
class FieldTreeKeyListener extends KeyAdapter {
    final ReschemaEditor editor;
    final Tree tree;

    FieldTreeKeyListener(ReschemaEditor owner, Tree tree) {
        this.editor = owner;
        this.tree = tree;
    }

    @Override
    public void keyPressed(KeyEvent e) {
        // Escape also updates the custom-field buttons, which follow the selection.
        if (e.keyCode == SWT.ESC) {
            tree.deselectAll();
            editor.updateCustomFieldButtons();
        } else if (e.keyCode == SWT.DEL && !editor.readOnly && !editor.sourceViewer.getStructuredSelection().isEmpty()
                && ((java.util.List<?>) editor.sourceViewer.getStructuredSelection().toList()).stream()
                    .allMatch(f -> editor.customFieldNames.contains(((app.utils.document.DocumentField) f).getPath()))) {
            // Delete acts only when editable, with a selection made only of custom fields; one
            // scanned field in it makes the key do nothing.
            editor.deleteSourceFields();
        }
    }
}

package t3.eldanex.gui.schema;

import java.util.List;

import org.eclipse.swt.events.MenuAdapter;
import org.eclipse.swt.events.MenuEvent;
import org.eclipse.swt.widgets.MenuItem;

import app.utils.document.DocumentField;

/**
 * The source tree's menu opens: add is offered for none or one selected field, rename for one
 * custom field, delete when every selected field is custom.
 */
class CustomFieldMenuListener extends MenuAdapter {
    final ReschemaEditor editor;
    final MenuItem addItem;
    final MenuItem renameItem;
    final MenuItem deleteItem;

    CustomFieldMenuListener(ReschemaEditor owner, MenuItem addItem, MenuItem renameItem, MenuItem deleteItem) {
        this.editor = owner;
        this.addItem = addItem;
        this.renameItem = renameItem;
        this.deleteItem = deleteItem;
    }

    @Override
    public void menuShown(MenuEvent e) {
        List<?> selection = editor.sourceViewer.getStructuredSelection().toList();
        // An empty selection counts as not all custom (allMatch alone would give true), so rename
        // and delete stay off.
        boolean allCustom = !selection.isEmpty()
            && selection.stream().allMatch(f -> editor.customFieldNames.contains(((DocumentField) f).getPath()));
        // Adding is allowed with nothing selected as well as with one field.
        addItem.setEnabled(!editor.readOnly && selection.size() <= 1);
        renameItem.setEnabled(!editor.readOnly && selection.size() == 1 && allCustom);
        deleteItem.setEnabled(!editor.readOnly && allCustom);
    }
}

package t3.eldanex.gui.schema;

import org.eclipse.jface.dialogs.InputDialog;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import t3.eldanex.gui.fieldtree.SchemaRoot;
import t3.utils.gui.dialogs.MessageDialogs;

/**
 * "Add target collection": asks for the target as database.collection (on the source's
 * connection) and adds it with every scanned source field.
 */
class AddTargetListener extends SelectionAdapter {
    final ReschemaEditor editor;

    AddTargetListener(ReschemaEditor owner) {
        this.editor = owner;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        if (editor.source == null) {
            return;
        }
        ReschemaSource model = editor.unit.getIndexModel();
        InputDialog dialog = new InputDialog(editor.getShell(), "Add target collection",
            "Target collection (database.collection):", model.getDatabaseName() + "." + model.getCollectionName(),
            text -> text.indexOf('.') <= 0 || text.endsWith(".") ? "Enter database.collection" : null);
        if (dialog.open() != Window.OK) {
            return;
        }
        String path = dialog.getValue().trim();
        int dot = path.indexOf('.');
        CollectionInfo collection = new CollectionInfo(model.getConnectionId(), path.substring(0, dot), path.substring(dot + 1));
        if (editor.targets.containsKey(collection)) {
            MessageDialogs.showError(editor.getShell(), "Add target collection", collection.getLabel() + " is already a target.");
            return;
        }
        editor.targets.put(collection, SchemaRoot.fromDocument(collection, editor.unit.getFieldTypes(), editor.source));
        editor.unit.setTargets(editor.targets);
        editor.addTarget(collection);
        editor.refreshTarget(collection, true);
    }
}

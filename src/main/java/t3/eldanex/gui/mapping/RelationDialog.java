package t3.eldanex.gui.mapping;

import org.eclipse.swt.widgets.Shell;

/**
 * Chooses the table of a one-to-many relationship (a linked array) and the keys that join its rows
 * to the parent dataset's row.
 */
class RelationDialog extends DatasetPropertiesDialog {

    RelationDialog(Shell parent, DatasetDialogInputs inputs) {
        super(parent, inputs);
        // Only the title sets this dialog apart from the base properties dialog.
        setTitle("One-to-many relationship");
    }
}

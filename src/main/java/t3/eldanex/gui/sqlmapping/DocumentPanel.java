/*
 * An SWT panel that offers each drop mode as a read-only combo entry and writes the chosen one
 * into the current schema mapping, and that selects the entry matching a mapping's stored mode
 * when it is shown.
 */
package t3.eldanex.gui.sqlmapping;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

import utils.sqlexport.mongomappings.DatabaseSchemaMapping;
import utils.sqlexport.mongomappings.DropMode;
import utils.sqlexport.mongomappings.MongoMapping;

/**
 * Mapping panel of the document (the unit's root mapping): whether the export drops its tables
 * before creating them.
 */
class DocumentPanel extends MappingPanel {

    private final Combo dropCombo;

    DocumentPanel(Composite parent) {
        super(parent);
        Label label = new Label(this, SWT.NONE);
        label.setText("Existing tables:");
        FormHelper.applyLabelStyle(label);
        dropCombo = new Combo(this, SWT.DROP_DOWN | SWT.READ_ONLY);
        FormHelper.applyControlStyle(dropCombo);
        // Entries are added in values() order, so a combo index equals the mode's ordinal; both
        // the listener and show rely on this.
        for (DropMode mode : DropMode.values()) {
            dropCombo.add(mode.getDescription());
        }
        dropCombo.addModifyListener(e -> {
            // No write happens while showing is set or when nothing is selected (index -1).
            if (!showing && dropCombo.getSelectionIndex() >= 0) {
                ((DatabaseSchemaMapping) mapping).setDropTableMethod(DropMode.values()[dropCombo.getSelectionIndex()]);
            }
        });
    }

    @Override
    void show(MongoMapping mapping) {
        DropMode mode = ((DatabaseSchemaMapping) mapping).getDropTableMethod();
        // A null mode clears the selection with -1.
        dropCombo.select(mode == null ? -1 : mode.ordinal());
    }
}

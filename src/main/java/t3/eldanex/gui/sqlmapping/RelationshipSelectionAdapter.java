package t3.eldanex.gui.sqlmapping;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Attaches a new relationship of the chosen kind when the relationship combo really changes.
 */
class RelationshipSelectionAdapter extends SelectionAdapter {

    final MappingEditDialog dialog;

    RelationshipSelectionAdapter(MappingEditDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        if (dialog.relationshipCombo.getSelectionIndex() != dialog.relationshipIndex) {
            dialog.relationshipIndex = dialog.relationshipCombo.getSelectionIndex();
            dialog.onRelationshipChanged();
        }
    }
}

package t3.eldanex.gui.sqlmapping;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Text;

import utils.sqlexport.mongomappings.DetachRelationship;
import utils.sqlexport.mongomappings.RelationalMapping;

/**
 * Relationship panel of "detach": the fields go into a table of their own with no link to the parent; sets the table.
 */
class DetachPanel extends RelationshipPanel {

    private final Text tableText;

    DetachPanel(Composite parent) {
        super(parent);
        addNote("The fields go into a table of their own, not linked to the parent.");
        tableText = addText("Table:", name -> get().setRelationName(name));
    }

    @Override
    RelationalMapping create() {
        return new DetachRelationship();
    }

    @Override
    void show(RelationalMapping relationship) {
        tableText.setText(relationship.getRelationName() == null ? "" : relationship.getRelationName());
    }
}

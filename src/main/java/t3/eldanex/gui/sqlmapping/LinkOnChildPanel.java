package t3.eldanex.gui.sqlmapping;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Text;

import utils.sqlexport.mongomappings.LinkOnChildRelationship;
import utils.sqlexport.mongomappings.RelationalMapping;

/**
 * Relationship panel of "link on child": the fields go into a table of their own whose foreign key column points to the parent's row; sets the table and the key column.
 */
class LinkOnChildPanel extends RelationshipPanel {

    private final Text tableText;
    private final Text keyText;

    LinkOnChildPanel(Composite parent) {
        super(parent);
        addNote("The fields go into a table of their own, with a column referencing the parent's row.");
        tableText = addText("Table:", name -> get().setRelationName(name));
        keyText = addText("Foreign key:", name -> ((LinkOnChildRelationship) get()).setForeignKeyName(name));
    }

    @Override
    RelationalMapping create() {
        return new LinkOnChildRelationship();
    }

    @Override
    void show(RelationalMapping relationship) {
        tableText.setText(relationship.getRelationName() == null ? "" : relationship.getRelationName());
        String key = ((LinkOnChildRelationship) relationship).getForeignKeyName();
        keyText.setText(key == null ? "" : key);
    }
}

package t3.eldanex.gui.sqlmapping;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Text;

import utils.sqlexport.mongomappings.ForeignKeyMapping;
import utils.sqlexport.mongomappings.RelationalMapping;

/**
 * Relationship panel of "link on parent": the fields go into a table of their own that the parent's table references by a foreign key column; sets the table and the key column.
 */
class LinkOnParentPanel extends RelationshipPanel {

    private final Text tableText;
    private final Text keyText;

    LinkOnParentPanel(Composite parent) {
        super(parent);
        addNote("The fields go into a table of their own, referenced by a column of the parent's table.");
        tableText = addText("Table:", name -> get().setRelationName(name));
        keyText = addText("Foreign key:", name -> ((ForeignKeyMapping) get()).setForeignKeyName(name));
    }

    @Override
    RelationalMapping create() {
        return new ForeignKeyMapping();
    }

    @Override
    void show(RelationalMapping relationship) {
        tableText.setText(relationship.getRelationName() == null ? "" : relationship.getRelationName());
        String key = ((ForeignKeyMapping) relationship).getForeignKeyName();
        keyText.setText(key == null ? "" : key);
    }
}

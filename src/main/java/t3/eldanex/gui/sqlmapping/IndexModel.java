package t3.eldanex.gui.sqlmapping;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Text;

import utils.sqlexport.mongomappings.CollectionView2;
import utils.sqlexport.mongomappings.RelationalMapping;

/**
 * Relationship panel of "link on child": the fields go into a table of their own whose foreign key column points to the parent's row; sets the table and the key column.
 */
class IndexModel extends FloatingWindow {

    private final Text tableText;
    private final Text keyText;

    IndexModel(Composite parent) {
        super(parent);
        addNote("The fields go into a table of their own, with a column referencing the parent's row.");
        tableText = addText("Table:", name -> get().setRelationName(name));
        keyText = addText("Foreign key:", name -> ((CollectionView2) get()).setForeignKeyName(name));
    }

    @Override
    RelationalMapping create() {
        return new CollectionView2();
    }

    @Override
    void show(RelationalMapping relationship) {
        tableText.setText(relationship.getRelationName() == null ? "" : relationship.getRelationName());
        String key = ((CollectionView2) relationship).getForeignKeyName();
        keyText.setText(key == null ? "" : key);
    }
}

package t3.eldanex.gui.sqlmapping;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Text;

import utils.sqlexport.mongomappings.ArrayElementsMapping;
import utils.sqlexport.mongomappings.MongoMapping;

/**
 * Mapping panel of "array elements to rows": each element becomes a row of the array's table;
 * sets the column that holds the element's position.
 */
class ArrayRowsPanel extends MappingPanel {

    private final Text indexText;

    ArrayRowsPanel(Composite parent) {
        super(parent);
        addNote("Each element of the array becomes a row of its own table.");
        indexText = addText("Index column:", name -> ((ArrayElementsMapping) mapping).setIndexColumnName(name));
    }

    @Override
    void show(MongoMapping mapping) {
        String name = ((ArrayElementsMapping) mapping).getIndexColumnName();
        indexText.setText(name == null ? "" : name);
    }
}

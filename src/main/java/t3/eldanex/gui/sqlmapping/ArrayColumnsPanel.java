package t3.eldanex.gui.sqlmapping;

import org.eclipse.swt.widgets.Composite;

import utils.sqlexport.mongomappings.MongoMapping;

/**
 * Mapping panel of "array elements to columns": each element position gets a column of its own
 * (children in the tree, named by index).
 */
class ArrayColumnsPanel extends MappingPanel {

    ArrayColumnsPanel(Composite parent) {
        super(parent);
        addNote("Each element of the array is written to a column of its own; the children in the tree "
                + "name the element positions (0, 1, ...).");
    }

    @Override
    void show(MongoMapping mapping) {
    }
}

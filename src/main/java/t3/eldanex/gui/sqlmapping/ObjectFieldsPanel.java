package t3.eldanex.gui.sqlmapping;

import org.eclipse.swt.widgets.Composite;

import utils.sqlexport.mongomappings.MongoMapping;

/**
 * Mapping panel of "object fields": each field of the object gets a mapping of its own (children
 * in the tree); where they go is the relationship's choice.
 */
class ObjectFieldsPanel extends MappingPanel {

    ObjectFieldsPanel(Composite parent) {
        super(parent);
        addNote("Each field of the object is mapped on its own; add, edit or remove them in the tree. "
                + "The relationship below decides the table they are written to.");
    }

    @Override
    void show(MongoMapping mapping) {
    }
}

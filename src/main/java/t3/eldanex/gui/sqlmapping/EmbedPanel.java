package t3.eldanex.gui.sqlmapping;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Text;

import utils.sqlexport.mongomappings.EmbedRelationship;
import utils.sqlexport.mongomappings.RelationalMapping;

/**
 * Relationship panel of "embed": the fields go into the parent's table; nothing to set.
 */
class EmbedPanel extends RelationshipPanel {

    EmbedPanel(Composite parent) {
        super(parent);
        addNote("The fields are written as columns of the parent's table.");
    }

    @Override
    RelationalMapping create() {
        return new EmbedRelationship();
    }

    /**
     * What ActionSelectionListener runs for a panel built on it: the embed panel offers no action
     * to choose, so there is nothing to run.
     */
    void executeSelected() {
    }

    @Override
    void show(RelationalMapping relationship) {

    }
}

/*
 * Adds a new custom SQL object definition, an INT32 object with a random UUID, to the registry of
 * the currently selected format. It then reloads the viewer with all of that registry's objects,
 * focuses the table and selects the new row.
 */
package t3.eldanex.gui.sqlmapping;

import java.util.UUID;

import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import veltavio.tosql.SqlObject;
import veltavio.tosql.SqlType;
import app.utils.sqlexport.SqlObjectDefinition;
import app.utils.sqlexport.SqlTypeRegistry;

class AddMappingListener extends SelectionAdapter {
    final MappingsEditor owner;

    AddMappingListener(MappingsEditor owner) {
        this.owner = owner;
    }

    @Override
    public void widgetSelected(SelectionEvent se) {

        SqlTypeRegistry registry = owner.registries.get(owner.formatSelector.getSelectedValue());

        SqlObjectDefinition def = new SqlObjectDefinition(new SqlObject(SqlType.INT32), UUID.randomUUID(), false);

        registry.addCustomObject(def);

        owner.viewer.setInput(owner.registries.get(owner.formatSelector.getSelectedValue()).getAllObjects().toArray());
        owner.viewer.refresh();

        owner.viewer.getTable().setFocus();
        // The true argument asks the viewer to reveal the row, scrolling to it.
        owner.viewer.setSelection(new StructuredSelection(def), true);

    }
}

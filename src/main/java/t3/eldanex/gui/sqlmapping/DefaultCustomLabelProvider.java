/*
 * Labels SQL object definitions as "Default" or "Custom" by their default-type flag; any other
 * element gets an empty string, and so does null, since instanceof fails on null.
 */
package t3.eldanex.gui.sqlmapping;

import org.eclipse.jface.viewers.ColumnLabelProvider;

import app.utils.sqlexport.SqlObjectDefinition;

class DefaultCustomLabelProvider extends ColumnLabelProvider {
    final MappingsEditor owner;

    DefaultCustomLabelProvider(MappingsEditor owner) {
        this.owner = owner;

    }

    @Override
    public String getText(Object element) {

        if (!(element instanceof SqlObjectDefinition)) {
            return "";
        }

        return ((SqlObjectDefinition) element).isDefaultType() ? "Default" : "Custom";

    }

}

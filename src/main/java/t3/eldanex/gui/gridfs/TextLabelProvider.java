/*
 * Any element that is not a GridFsFile gets an empty cell, so only file rows show a formatted ID.
 */
package t3.eldanex.gui.gridfs;

import org.eclipse.jface.viewers.ColumnLabelProvider;

import t3.utils.gridfs.GridFsFile;

/**
 * ID column: formats the file id through the tab's formatter.
 */
class TextLabelProvider extends ColumnLabelProvider {
    final GridFsViewTab owner;
    TextLabelProvider(GridFsViewTab owner) {
        this.owner = owner;
    }
    @Override
    public String getText(Object element) {
        if (!(element instanceof GridFsFile))
            return "";
        return owner.valueFormatter.format(((GridFsFile) element).getId());
    }
}

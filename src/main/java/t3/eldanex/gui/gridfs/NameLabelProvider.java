/*
 * Label provider for the file name column: GridFsFile elements show their name, and any other
 * element shows an empty string.
 */
package t3.eldanex.gui.gridfs;

import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.swt.graphics.Image;

import t3.utils.gridfs.GridFsFile;

class NameLabelProvider extends ColumnLabelProvider {
    final GridFsViewTab owner;
    NameLabelProvider(GridFsViewTab owner) {
        this.owner = owner;
    }
    @Override
    public String getText(Object element) {
        if (element instanceof GridFsFile) {
            GridFsFile file = (GridFsFile) element;
            return file.getName();
        } else
            return "";
    }
    @Override
    public Image getImage(Object element) {
        // Every row, including non-file elements, gets the tab's single fileIcon.
        return owner.fileIcon;
    }
}

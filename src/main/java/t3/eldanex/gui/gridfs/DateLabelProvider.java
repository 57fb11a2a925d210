/*
 * Fills the date column with each file's upload date, formatted by the tab's shared value
 * formatter.
 */
package t3.eldanex.gui.gridfs;

import org.eclipse.jface.viewers.ColumnLabelProvider;

import t3.utils.gridfs.GridFsFile;

class DateLabelProvider extends ColumnLabelProvider {

	final GridFsViewTab owner;
	
	DateLabelProvider(GridFsViewTab owner) {
		this.owner = owner;
	}

    @Override
    public String getText(Object element) {
		// A row that is not a GridFsFile gets an empty label instead of being formatted.
		if (!(element instanceof GridFsFile)) {
			return "";
		}
		return owner.valueFormatter.format(((GridFsFile) element).getUploadDate());
    }
}

/*
 * Orders GridFsFile rows on the client by a chosen column and direction. Choosing the same field
 * again reverses the direction, and choosing a new field starts ascending. Rows that are not files
 * use the default viewer ordering.
 */
package t3.eldanex.gui.gridfs;

import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerComparator;
import org.eclipse.swt.SWT;

import app.utils.TextUtils;
import app.utils.ValueFormatter;
import t3.utils.gridfs.ColumnType;
import t3.utils.gridfs.GridFsFile;
import t3.utils.swt.UiThread;

public class SortComparator extends ViewerComparator {
	
	private final ValueFormatter formatter;
	private ColumnType sortField = null;
	/**
	 * The value 0 means no sort: every pair of files compares equal until setSortField is called.
	 */
	private int sortDirection = 0;
	
	SortComparator(ValueFormatter formatter) {
		this.formatter = formatter; 
	}
	
	void setSortField(ColumnType sortField) {
		// Comparing by reference works here because ColumnType values are enum constants.
		if (this.sortField != sortField) {
			this.sortDirection = UiThread.toSortDirection(SWT.UP);
		} else {
			// Reverses the current direction: it converts to SWT form, reverses, then converts
			// back.
			this.sortDirection = UiThread.toSortDirection(UiThread.reverse(UiThread.toSortDirection(sortDirection)));
		}
		this.sortField = sortField;
	}

	@Override
	public int compare(Viewer viewer, Object e1, Object e2) {
		if (!(e1 instanceof GridFsFile) || !(e2 instanceof GridFsFile)) {
			return super.compare(viewer, e1, e2);
		} else if (sortDirection == 0) {
			return 0;
		}
		
		GridFsFile a = (GridFsFile) e1;
		GridFsFile b = (GridFsFile) e2;

		int result = 0;
		
		try {
			// A null sort field or a failing getter, such as a null upload date, throws here; the
			// catch leaves the result at 0, so that pair counts as equal.
			switch (sortField) {
			case NAME:
				result = TextUtils.compareText(a.getName(), b.getName());;
				break;
			case SIZE:
				result = Long.compare(a.getLength(), b.getLength());
				break;
			case UPLOAD_DATE:
				result = a.getUploadDate().compareTo(b.getUploadDate());
				break;
			case ID:
				// _id
				String idA = formatter.format(a.getId());
				String idB = formatter.format(b.getId());
				result = idA.compareTo(idB);
				break;
			default:
				break;
			}
		} catch (Exception ex) {
			// nop
		}

		// For descending order the result is negated, and that also applies to the 0 left by a
		// caught exception.
		if (sortDirection == UiThread.toSortDirection(SWT.DOWN)) {
			result = -result;
		}
		return result;
	}
	
	public int getSortDirection() {
		return sortDirection;
	}
}

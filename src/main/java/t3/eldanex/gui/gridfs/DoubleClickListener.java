/*
 * Chooses the double-click action from the focused column: column index 4 opens the metadata
 * editor, and any other column opens the file viewer.
 */
package t3.eldanex.gui.gridfs;

import org.eclipse.jface.viewers.ViewerCell;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;

class DoubleClickListener extends MouseAdapter {

	final GridFsViewTab owner;

	DoubleClickListener(GridFsViewTab owner) {
		this.owner = owner;
	}

	@Override
	public void mouseDoubleClick(MouseEvent e) {
		ViewerCell cell = owner.tableViewer.getColumnViewerEditor().getFocusCell();

		// A null focus cell, when no cell has focus, falls through to viewing the file.
		if (cell != null && cell.getColumnIndex() == 4) {
			owner.editMetadata();
		} else {
			owner.viewFile();
		}
	}
}

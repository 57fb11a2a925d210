/*
 * Editing support that turns editing off. canEdit always returns false, so JFace never activates
 * the null cell editor, and getValue and setValue do nothing.
 */
package t3.utils.docsview.editor;

import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.jface.viewers.ColumnViewer;
import org.eclipse.jface.viewers.EditingSupport;

public class DefaultEditingSupport extends EditingSupport {

	public DefaultEditingSupport(ColumnViewer viewer) {
		super(viewer);
	}

	@Override
	protected CellEditor getCellEditor(Object element) {
		return null;
	}

	@Override
	protected boolean canEdit(Object element) {
		return false;
	}

	@Override
	protected Object getValue(Object element) {
		return null;
	}

	@Override
	protected void setValue(Object element, Object value) {
		// do nothing
	}

}

/*
 * Edits the name of a DocumentField row in a table cell, then redraws that row so the new name
 * shows.
 */
package t3.eldanex.gui.index.editing;

import org.eclipse.jface.viewers.TableViewer;

import t3.utils.widgets.EditingSupportBase;
import app.utils.document.DocumentField;

public class NameEditingSupport extends EditingSupportBase
{
	public NameEditingSupport(TableViewer viewer)
	{
		super(viewer);
	}
	
	@Override
	protected boolean canEdit(Object element)
	{
		return element instanceof DocumentField;
	}

	@Override
	protected Object getValue(Object element)
	{
		if (element instanceof DocumentField)
		{
			return ((DocumentField) element).getName();
		}
		// Non-field rows show an empty string, though canEdit keeps them from being edited.
		return "";
	}

	@Override
	protected void setValue(Object element, Object value)
	{
		if (element instanceof DocumentField)
		{
			((DocumentField) element).setName(String.valueOf(value));
			getViewer().update(element, null);
		}
	}
}

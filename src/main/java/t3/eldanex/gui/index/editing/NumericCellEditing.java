/*
 * Edits a DocumentField's value as text in a table cell and stores it back as an int, then
 * refreshes the row and calls the onChange consumer with null.
 */
package t3.eldanex.gui.index.editing;

import java.util.function.Consumer;

import org.eclipse.jface.viewers.TableViewer;

import t3.utils.widgets.EditingSupportBase;
import app.utils.document.DocumentField;

public class NumericCellEditing extends EditingSupportBase
{
	private final Consumer onChange;
	
	public NumericCellEditing(final TableViewer viewer, Consumer onChange)
	{
		super(viewer);
		
		this.onChange = onChange;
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
			Object value = ((DocumentField) element).getValue();
			return value == null ? "" : value.toString();
		}
		return "";
	}

	@Override
	protected void setValue(Object element, Object value)
	{
		if (element instanceof DocumentField && value instanceof String)
		{
			int width;
			
			try
			{
				width = Integer.parseInt((String) value);
			}
			catch (NumberFormatException e)
			{
				// Text that is not a whole number, such as "12a" or "", leaves the field, the row
				// and onChange untouched.
				return;
			}
			
			((DocumentField) element).setIntValue(width);
			getViewer().update(element, null);
			// Runs only after a successful parse and store.
			onChange.accept(null);
		}
	}
}

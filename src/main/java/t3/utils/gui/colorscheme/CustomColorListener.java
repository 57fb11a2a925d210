/*
 * Handles the Custom item of a cell menu by opening the system color dialog and storing the chosen
 * color in that row.
 */
package t3.utils.gui.colorscheme;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.widgets.ColorDialog;

class CustomColorListener extends SelectionAdapter
{
	final Object row;
	final ColorEditingSupport editingSupport;

	CustomColorListener( ColorEditingSupport editingSupport, Object row )
	{
		this.editingSupport = editingSupport;
		this.row = row;
	}

	@Override
	public void widgetSelected( SelectionEvent e )
	{
		// New color
		RGB rgb = new ColorDialog( editingSupport.parent.getShell() ).open();

		// The dialog returns null when cancelled, and the row then keeps its old option.
		if (rgb != null)
		{
			// Set color
			((ColorRow)row).setOption( new CustomColor( rgb ) );

			// Refresh viewer
			editingSupport.editor.viewer.refresh();
		}
	}
}

/*
 * Sets every row of the editor to NONE when the Set all to none tool item is clicked.
 */
package t3.utils.gui.colorscheme;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class SetAllNoneListener extends SelectionAdapter
{
	final ColorSchemeEditor editor;

	SetAllNoneListener( ColorSchemeEditor editor )
	{
		this.editor = editor;
	}

	@Override
	public void widgetSelected( SelectionEvent e )
	{
		editor.resetAllToNone();
	}
}

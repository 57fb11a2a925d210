/*
 * Resets every row of the editor to the default scheme's option when the Reset to default tool
 * item is clicked.
 */
package t3.utils.gui.colorscheme;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class ResetToDefaultListener extends SelectionAdapter
{
	final ColorSchemeEditor editor;

	ResetToDefaultListener( ColorSchemeEditor editor )
	{
		this.editor = editor;
	}

	@Override
	public void widgetSelected( SelectionEvent e )
	{
		editor.resetToDefault();
	}
}

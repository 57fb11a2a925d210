/*
 * When the copy-colors drop-down is selected, opens a pop-up menu with one entry per copy source;
 * choosing an entry applies its scheme through ApplySchemeListener.
 */
package t3.utils.gui.colorscheme;

import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;

class CopyColorsMenuListener extends SelectionAdapter
{
	final Composite parent;
	final ColorSchemeEditor editor;

	CopyColorsMenuListener( ColorSchemeEditor editor, Composite parent )
	{
		this.editor = editor;
		this.parent = parent;
	}

	@Override
	public void widgetSelected( SelectionEvent e )
	{
		Menu menu = new Menu( parent.getShell(), SWT.POP_UP );
		// Reads copySources on every click, so sources set after construction appear, in the
		// list's order.
		for (ColorSchemeEntry sourceEntry : (List<ColorSchemeEntry>) editor.copySources)
		{
			MenuItem menuItem = new MenuItem( menu, SWT.CHECK );
			menuItem.setText( sourceEntry.getTabTitle() );
			menuItem.addSelectionListener( new ApplySchemeListener( this, sourceEntry ) );
		}

		menu.setVisible( true );
	}

}

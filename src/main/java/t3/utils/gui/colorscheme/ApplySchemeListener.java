/*
 * Applies one copy-colors menu entry's scheme to the editor when that entry is selected.
 */
package t3.utils.gui.colorscheme;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class ApplySchemeListener extends SelectionAdapter
{
	final ColorSchemeEntry scheme;
	final CopyColorsMenuListener menuListener;

	ApplySchemeListener( CopyColorsMenuListener menuListener, ColorSchemeEntry scheme)
	{
		this.menuListener = menuListener;
		this.scheme = scheme;
	}

	@Override
	public void widgetSelected( SelectionEvent e )
	{
		// The supplier is called on every click, so the copied scheme is whatever it yields at
		// that moment.
		menuListener.editor.applyScheme( (ColorScheme)scheme.getSchemeSupplier().get() );
	}
}

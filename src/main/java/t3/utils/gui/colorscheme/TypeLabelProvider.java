/*
 * Supplies the first column's text, which is the colorable's description, and greys that text
 * while the editor is disabled.
 */
package t3.utils.gui.colorscheme;

import org.eclipse.jface.viewers.StyledString;
import org.eclipse.swt.graphics.Color;

import t3.utils.widgets.StyledLabelProvider;

class TypeLabelProvider extends StyledLabelProvider
{
	final ColorSchemeEditor editor;

	TypeLabelProvider( ColorSchemeEditor editor )
	{
		this.editor = editor;
	}

	public StyledString getStyledText( Object element )
	{
		// Only ColorRow elements have a label; any other element shows empty text.
		if (element instanceof ColorRow)
		{
			ColorRow row = (ColorRow)element;
			return new StyledString( row.getColorable().getDescription() );
		}
		else
		{
			return new StyledString( "" );
		}
	}

	@Override
	public Color getForeground( Object element )
	{
		// Returning null while enabled leaves the table's default text color.
		if (!editor.enabled)
		{
			return editor.disabledForeground;
		}
		else
		{
			return null;
		}
	}
}

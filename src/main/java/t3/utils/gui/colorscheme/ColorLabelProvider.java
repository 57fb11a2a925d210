/*
 * Supplies the color column's label, icon and text color from each row's option. While the editor
 * is disabled, every row shows the shared disabled icon and grey text instead. Elements that are
 * not rows get empty text and no icon or color.
 */
package t3.utils.gui.colorscheme;

import org.eclipse.jface.viewers.StyledString;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Image;

import app.utils.gui.ColorUtils;
import t3.utils.widgets.StyledLabelProvider;

class ColorLabelProvider extends StyledLabelProvider
{
	final ColorSchemeEditor editor;

	ColorLabelProvider( ColorSchemeEditor editor )
	{
		this.editor = editor;
	}

	public StyledString getStyledText( Object element )
	{
		if (element instanceof ColorRow)
		{
			ColorRow row = (ColorRow)element;
			return new StyledString( row.getOption().getDescription() );
		}
		else
		{
			return new StyledString( "" );
		}
	}

	@Override
	public Image getImage( Object element )
	{
		if (element instanceof ColorRow)
		{
			ColorRow row = (ColorRow)element;
			if (editor.enabled)
			{
				return row.getOption().getIcon();
			}
			else
			{
				return editor.disabledIcon;
			}
		}
		else
		{
			return null;
		}
	}

	@Override
	public Color getForeground( Object element )
	{
		if (element instanceof ColorRow)
		{
			ColorRow row = (ColorRow)element;
			if (editor.enabled)
			{
				// Drawing the label in the option's own color previews it; for presets that color
				// follows the current light or dark theme.
				return ColorUtils.getColor( row.getOption().getRGB() );
			}
			else
			{
				return editor.disabledForeground;
			}
		}
		else
		{
			return null;
		}
	}

}

/*
 * Runs on every paint of the toolbar, which the editor registers only on Linux, and swaps the
 * image of each listed item according to its enabled state.
 */
package t3.utils.gui.colorscheme;

import java.util.Map;
import java.util.Set;

import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.widgets.ToolItem;

import t3.utils.gui.icons.IconKey;
import t3.utils.gui.icons.IconManager;
import t3.utils.swt.UiThread;

/**
 * Replaces the icon of disabled tool items with a disabled version
 * and restores the regular icon of enabled ones.
 */

class ToolBarPaintListener implements PaintListener
{
	final Map itemColors;
	final ColorSchemeEditor editor;

	ToolBarPaintListener( ColorSchemeEditor editor, Map itemColors )
	{
		this.editor = editor;
		this.itemColors = itemColors;
	}

	@Override
	public void paintControl( PaintEvent e )
	{
		Set<Map.Entry> entrySet = itemColors.entrySet();

		for (Map.Entry p : entrySet)
		{
			ToolItem ti = (ToolItem) p.getKey();
			IconKey iconKey = (IconKey) p.getValue();

			// The disabled image is derived from whatever image the item shows at paint time, and
			// enabled items are reset from their key on every paint.
			if (!ti.isEnabled() && ti.getImage() != null)
			{
				ti.setImage( UiThread.createDisabledImage(ti.getImage()) );
			}
			else
			{
				ti.setImage( IconManager.getIcon( iconKey ) );
			}
		}
	}

}

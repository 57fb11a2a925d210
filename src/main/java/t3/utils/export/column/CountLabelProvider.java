/*
 * Renders the count column: query items show their count as a decimal string, and terminal or
 * unselectable entries are dimmed.
 */
package t3.utils.export.column;

import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.swt.graphics.Color;

import t3.utils.export.gui.wizard.ExportEntry;
import t3.utils.export.gui.wizard.ExportQueryItem;
import app.utils.gui.ColorUtils;
import t3.utils.gui.theming.Theme;

public class CountLabelProvider extends ColumnLabelProvider {

	@Override
	public String getText(Object element) {
		ExportEntry item = (ExportEntry)element;
		if (item instanceof ExportQueryItem)
			return Integer.toString(((ExportQueryItem) item).getCount());
		// Any other ExportEntry yields null here rather than a number.
		return null;
	}

    @Override
	public Color getForeground(Object element) {
		// Terminal or unselectable entries use the theme's text color with alpha 100 instead of
		// the default foreground.
		if (((ExportEntry)element).isTerminal() || !((ExportEntry)element).isSelectable()) {
			return ColorUtils.withAlpha(Theme.getColor("text"), 100);
		}
		return super.getForeground(element);
	}

}

/*
 * Renders the name column with each entry's display name, and dims terminal or unselectable
 * entries by using the theme's text color at alpha 100 instead of the default foreground.
 */
package t3.utils.export.column;

import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.swt.graphics.Color;

import t3.utils.export.gui.wizard.ExportEntry;
import app.utils.gui.ColorUtils;
import t3.utils.gui.theming.Theme;

public class NameLabelProvider extends ColumnLabelProvider {

	@Override
	public String getText(Object element) {
		return ((ExportEntry) element).getDisplayName();
	}

    @Override
	public Color getForeground(Object element) {
		if (((ExportEntry)element).isTerminal() || !((ExportEntry)element).isSelectable()) {
			return ColorUtils.withAlpha(Theme.getColor("text"), 100);
		}
		return super.getForeground(element);
	}

}

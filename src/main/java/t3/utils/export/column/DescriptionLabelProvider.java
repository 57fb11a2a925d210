/*
 * Renders the description column: the cell text is the entry's node name, the tooltip is its
 * description, and terminal or unselectable entries are drawn in the theme text color at alpha
 * 100.
 */
package t3.utils.export.column;

import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.swt.graphics.Color;

import t3.utils.export.gui.wizard.ExportEntry;
import app.utils.gui.ColorUtils;
import t3.utils.gui.theming.Theme;

public class DescriptionLabelProvider extends ColumnLabelProvider {

	@Override
	public String getText(Object element) {
		// The cast throws ClassCastException for any element that is not an ExportEntry.
		return ((ExportEntry)element).getNodeName();
	}

    @Override
	public String getToolTipText(Object element) {
		return ((ExportEntry)element).getDescription();
     }


    @Override
	public Color getForeground(Object element) {
		if (((ExportEntry)element).isTerminal() || !((ExportEntry)element).isSelectable()) {
			return ColorUtils.withAlpha(Theme.getColor("text"), 100);
		}
		return super.getForeground(element);
	}

}

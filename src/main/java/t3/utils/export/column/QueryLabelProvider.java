/*
 * Renders the query column of the export table. The cell text is the entry's styled label,
 * supplied through IStyledLabelProvider for use inside a DelegatingStyledCellLabelProvider, and
 * the tooltip is the entry's tooltip. A query item whose export source connection is not currently
 * connected gets a broken-link icon instead of the default image. Terminal or unselectable entries
 * are dimmed to the theme text color at alpha 100.
 */
package t3.utils.export.column;

import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.jface.viewers.DelegatingStyledCellLabelProvider;
import org.eclipse.jface.viewers.StyledString;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Image;

import app.utils.connman.ConnectionManager2;
import t3.utils.export.gui.wizard.ExportEntry;
import t3.utils.export.gui.wizard.ExportQueryItem;
import app.utils.gui.ColorUtils;
import t3.utils.gui.icons.IconKey;
import t3.utils.gui.icons.IconManager;
import t3.utils.gui.theming.Theme;

public class QueryLabelProvider extends ColumnLabelProvider implements DelegatingStyledCellLabelProvider.IStyledLabelProvider {

	@Override
	public StyledString getStyledText(Object element) {
		return ((ExportEntry) element).getStyledLabel();
	}

	@Override
    public Image getImage(Object object) {
        if (object instanceof ExportQueryItem) {
            ExportQueryItem exportQueryItem = (ExportQueryItem) object;
            // Unlike the link column, this checks the source's connection rather than a linked
            // target's.
            if (!(ConnectionManager2.getInstance().isConnected(exportQueryItem.getExportUnit().getSource().getConnectionId()))) {
                return IconManager.getIcon(IconKey.LinkBreak);
            }
        }
        return super.getImage(object); //default behavior
    }

    @Override
	public String getToolTipText(Object element) {
    	return ((ExportEntry)element).getToolTip();
	}

    @Override
	public Color getForeground(Object element) {
		if (((ExportEntry)element).isTerminal() || !((ExportEntry)element).isSelectable()) {
			return ColorUtils.withAlpha(Theme.getColor("text"), 100);
		}
		return super.getForeground(element);
	}

}

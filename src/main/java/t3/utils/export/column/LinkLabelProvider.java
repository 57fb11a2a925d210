/*
 * Renders the link column of the export table. The styled text comes straight from each entry's
 * styled link, and JFace reads it through the IStyledLabelProvider interface when this provider is
 * wrapped in a DelegatingStyledCellLabelProvider. A query item whose export target is linked to a
 * node on a connection that is not currently connected gets a broken-link icon, and every other
 * element falls back to the superclass image. Terminal or unselectable entries are dimmed.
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
import t3.utils.export.format.ExportUnit;
import app.utils.gui.ColorUtils;
import t3.utils.gui.icons.IconKey;
import t3.utils.gui.icons.IconManager;
import t3.utils.gui.theming.Theme;

public class LinkLabelProvider extends ColumnLabelProvider implements DelegatingStyledCellLabelProvider.IStyledLabelProvider {

	@Override
	public StyledString getStyledText(Object element) {
		return ((ExportEntry) element).getStyledLink();
	}

    @Override
    public Image getImage(Object object) {
        if (object instanceof ExportQueryItem) {
            ExportQueryItem exportQueryItem = (ExportQueryItem) object;
            ExportUnit exportUnit = exportQueryItem.getExportUnit();
            // A null or unlinked target skips the connection check entirely.
            if (exportUnit.getTarget() != null && exportUnit.getTarget().isLinked()) {
                if (!(ConnectionManager2.getInstance().isConnected(exportQueryItem.getExportUnit().getTarget().getLinkedNode().getConnectionId()))) {
                    return IconManager.getIcon(IconKey.LinkBreak);
                }
            }
        }
        return super.getImage(object); //default behavior
    }

    @Override
	public Color getForeground(Object element) {
		if (((ExportEntry)element).isTerminal() || !((ExportEntry)element).isSelectable()) {
			return ColorUtils.withAlpha(Theme.getColor("text"), 100);
		}
		return super.getForeground(element);

	}

}

/*
 * Draws a fixed icon followed by a fixed text in every invitation row of a column, replacing the
 * delegate's painting; the text is the value passed in as tooltip.
 */
package app.sharing;

import org.eclipse.jface.viewers.DelegatingStyledCellLabelProvider;
import org.eclipse.jface.viewers.DelegatingStyledCellLabelProvider.IStyledLabelProvider;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Event;

class InvitationLabelProvider extends DelegatingStyledCellLabelProvider {

    final InvitationTable parent;
    final Image icon;
    final String label;

    InvitationLabelProvider(InvitationTable parent, IStyledLabelProvider labelProvider, Image icon, String tooltip) {
        super(labelProvider);
        this.parent = parent;
        this.icon = icon;
        this.label = tooltip;
    }

    @Override
    protected void paint(Event event, Object element) {
        if (element instanceof InvitationRow) {
            Rectangle iconSize = icon.getBounds();
            // Centres the icon vertically, clamped at 0 so an icon taller than the row starts at
            // the row's top.
            int iconPos = Math.max(0, (event.height - iconSize.height) / 2);

            event.gc.drawImage(icon, event.x, event.y + iconPos);
            // The text starts 1 pixel right of the icon and shares its vertical offset.
            event.gc.drawText(label, event.x + iconSize.width + 1, event.y + iconPos);
        }
    }
}

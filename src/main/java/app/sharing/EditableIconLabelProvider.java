/*
 * Paints an edit icon in permission cells the user may change, in place of the delegate's styled
 * text, since super.paint is never called.
 */
package app.sharing;

import org.eclipse.jface.viewers.DelegatingStyledCellLabelProvider;
import org.eclipse.jface.viewers.DelegatingStyledCellLabelProvider.IStyledLabelProvider;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Event;

class EditableIconLabelProvider extends DelegatingStyledCellLabelProvider {

    final EditableColumn parent;
    final PermissionEditingSupport checker;
    final Rectangle[] clipCache;

    EditableIconLabelProvider(EditableColumn parent, IStyledLabelProvider labelProvider, PermissionEditingSupport checker, Rectangle[] clipCache) {
        super(labelProvider);
        this.parent = parent;
        this.checker = checker;
        this.clipCache = clipCache;
    }

    @Override
    protected void paint(Event event, Object element) {
        if (element instanceof SharePermissionItem) {
            SharePermissionItem item = (SharePermissionItem) element;
            if (checker.canEdit(element) && parent.isEditableItem(item)) {
                Rectangle iconSize = parent.editIcon.getBounds();
                int iconPos = Math.max(0, (event.height - iconSize.height) / 2);
                // The clip of the first painted cell is captured once into the shared array and
                // reused for every later cell, and by anything else holding the same array.
                if (clipCache[0] == null) {
                    clipCache[0] = event.gc.getClipping();
                }

                // Centres the icon across that captured width: with x 10, width 100 and a 16-pixel
                // icon, it is drawn at 10 + 50 - 8 = 52. Vertically, a 24-pixel row and a 16-pixel
                // icon give an offset of 4.
                int xPos = event.x + clipCache[0].width / 2 - iconSize.width / 2;
                event.gc.drawImage(parent.editIcon, xPos, event.y + iconPos);
            }
        }
    }
}

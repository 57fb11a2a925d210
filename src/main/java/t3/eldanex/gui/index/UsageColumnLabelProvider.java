package t3.eldanex.gui.index;

import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.swt.graphics.Image;

import t3.eldanex.gui.index2.Index;
import t3.utils.gui.icons.IconKey;
import t3.utils.gui.icons.IconManager;

/**
 * Usage column: how often an index was used since when ("n/a" without statistics), a warning icon
 * for an index unused for long, and the usage state ("Good", "Unused for 40 days", "Hidden") as
 * tooltip.
 */
class UsageColumnLabelProvider extends ColumnLabelProvider {

    final IndexManagerTab owner;

    UsageColumnLabelProvider(IndexManagerTab owner) {
        this.owner = owner;
    }

    @Override
    public String getText(Object element) {
        if (element instanceof Index) {
            return ((Index) element).getKey();
        }
        return "";
    }

    @Override
    public Image getImage(Object element) {
        if (element instanceof Index && "Warning".equals(((Index) element).getDescription())) {
            return IconManager.getIcon(IconKey.Warning);
        }
        return null;
    }

    @Override
    public String getToolTipText(Object element) {
        if (element instanceof Index) {
            return ((Index) element).getDirection();
        }
        return null;
    }
}

/*
 * Keeps a tool item's icon and the column block's linked flag in step with the item's selection
 * state.
 */
package t3.eldanex.gui.sqlmapping;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.ToolItem;

import t3.utils.gui.icons.IconKey;
import t3.utils.gui.icons.IconManager;

class LinkToggleAdapter extends SelectionAdapter {
    LinkToggleAdapter(ColumnSortAdapter columnBlock, ToolItem toolItem) {
        this.owner = columnBlock;
        this.toolItem = toolItem;
    }

    final ToolItem toolItem;
    final ColumnSortAdapter owner;

    @Override
    public void widgetSelected(SelectionEvent e) {
        // The icon and setLinked read the same getSelection value, so the icon always agrees with
        // the flag: selected shows LinkToggled, otherwise LinkBlue.
        this.toolItem.setImage(
                IconManager.getIcon(this.toolItem.getSelection() ? IconKey.LinkToggled : IconKey.LinkBlue));
        this.owner.setLinked(this.toolItem.getSelection());
    }
}

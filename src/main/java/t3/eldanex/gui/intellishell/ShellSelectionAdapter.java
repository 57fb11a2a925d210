/*
 * Forwards a widget selection to the item's owner, asking it to select that shell item.
 */
package t3.eldanex.gui.intellishell;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class ShellSelectionAdapter extends SelectionAdapter {
    final ShellItem item;

    ShellSelectionAdapter(ShellItem item) {
        this.item = item;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        item.owner.select(item);
    }
}

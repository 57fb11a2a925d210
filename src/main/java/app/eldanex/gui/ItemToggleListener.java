/*
 * Selection listener that flips an item's toggle through the data manager. It clears the toggle
 * when the item's state is true and sets it otherwise, so a null state counts as off.
 */
package app.eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import app.utils.indextree.SelectableItem;

class ItemToggleListener extends SelectionAdapter
{
    final SelectableItem target;
    final DataManager manager;

    ItemToggleListener(DataManager manager, SelectableItem target)
    {
        this.manager = manager;
        this.target = target;
    }

    @Override
    public void widgetSelected(SelectionEvent event)
    {
        if (target.getToggleState() != null && target.getToggleState()) {
            manager.clearToggle();
        } else {
            manager.setToggle();
        }
    }
}

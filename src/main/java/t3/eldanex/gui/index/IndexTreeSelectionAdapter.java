/*
 * When exactly one tree row is selected, sets the owner's selectedIndex to that row's Index, or to
 * its parent's Index if the row is a child, then updates the buttons.
 */
package t3.eldanex.gui.index;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.TreeItem;

import t3.eldanex.gui.index2.Index;

class IndexTreeSelectionAdapter extends SelectionAdapter {

    final IndexManagerTab owner;

    IndexTreeSelectionAdapter(IndexManagerTab owner) {
        this.owner = owner;
    }

    @Override
    public void widgetSelected(SelectionEvent event) {
        if (owner.indexTree.getSelection().length == 1 && null != event.item) {
            TreeItem treeItem = (TreeItem) event.item;
            if (null == treeItem.getParentItem()) {
                owner.selectedIndex = (Index) treeItem.getData();
            }
            else if (null != treeItem.getParentItem()) {
                owner.selectedIndex = (Index) treeItem.getParentItem().getData();
            }
        }
        // Any other selection keeps the previous selectedIndex; buttons update only once some
        // index has been chosen.
        if (null != owner.selectedIndex) {
            owner.updateButtonStates();
        }
    }
}

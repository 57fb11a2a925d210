package app.eldanex.gui;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import org.eclipse.swt.events.MenuAdapter;
import org.eclipse.swt.events.MenuEvent;

import app.utils.gui.ContextMenuItem;
import app.utils.indextree.ItemNode;
import t3.utils.swt.UiThread;

/**
 * Sets the Index menu's items when it opens, from the indexes selected in the navigator: edit and
 * view details for exactly one, copy and drop for any, hide for visible ones, unhide for hidden
 * ones.
 */
class IndexMenuListener extends MenuAdapter {

    final MainMenuBuilder owner;
    final ContextMenuItem editItem;
    final ContextMenuItem viewDetailsItem;
    final ContextMenuItem copyItem;
    final ContextMenuItem dropItem;
    final ContextMenuItem hideItem;
    final ContextMenuItem unhideItem;

    IndexMenuListener(MainMenuBuilder owner, ContextMenuItem editItem, ContextMenuItem viewDetailsItem,
            ContextMenuItem copyItem, ContextMenuItem dropItem, ContextMenuItem hideItem, ContextMenuItem unhideItem) {
        this.owner = owner;
        this.editItem = editItem;
        this.viewDetailsItem = viewDetailsItem;
        this.copyItem = copyItem;
        this.dropItem = dropItem;
        this.hideItem = hideItem;
        this.unhideItem = unhideItem;
    }

    @Override
    public void menuShown(MenuEvent e) {
        DataManager navigator = owner.appWindow.getNavigator();
        // Without a navigator the selection counts as empty, which disables every item. Only
        // ItemNode elements count; other selected kinds are ignored.
        List<ItemNode> indexes = navigator == null ? List.of() : Arrays.stream(navigator.getSelectedItems())
                .filter(ItemNode.class::isInstance).map(ItemNode.class::cast).collect(Collectors.toList());
        // Edit and view details need exactly one index; copy and drop accept several.
        boolean one = indexes.size() == 1;
        boolean any = !indexes.isEmpty();
        UiThread.setEnabled(editItem, one);
        UiThread.setEnabled(viewDetailsItem, one);
        UiThread.setEnabled(copyItem, any);
        UiThread.setEnabled(dropItem, any);
        // In a selection mixing hidden and visible indexes, hide and unhide are both enabled.
        UiThread.setEnabled(hideItem, indexes.stream().anyMatch(index -> !index.isHidden()));
        UiThread.setEnabled(unhideItem, indexes.stream().anyMatch(ItemNode::isHidden));
    }
}

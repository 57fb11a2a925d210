package app.eldanex.gui;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import org.eclipse.swt.events.MenuAdapter;
import org.eclipse.swt.events.MenuEvent;
import org.eclipse.swt.widgets.Menu;

import app.utils.docsview.BaseDocsView;
import app.utils.indextree.DatabaseNode;
import app.utils.indextree.CollectionTreeNode;
import app.utils.indextree.SelectableItem;
import app.utils.indextree.ViewNode;
import t3.utils.swt.UiThread;

/**
 * Sets the Collection menu's items when it opens: the document dialogs for the active documents
 * view unless it is read-only, the collection tools for one selected collection or view, the edit
 * items for the selected collections, the copy item's text for the selection, and Export... for the active tab.
 */
class CollectionMenuListener extends MenuAdapter {

    final MainMenuBuilder owner;
    final DialogItems documentItems;
    final CollectionItems queryItems;
    final CollectionEditItems editItems;

    CollectionMenuListener(MainMenuBuilder owner, DialogItems documentItems, CollectionItems queryItems,
            CollectionEditItems editItems, Menu menu) {
        this.owner = owner;
        this.documentItems = documentItems;
        this.queryItems = queryItems;
        this.editItems = editItems;
    }

    @Override
    public void menuShown(MenuEvent e) {
        BaseDocsView view = owner.appWindow.findActiveView(owner.getConnection());
        boolean writable = view != null && !view.isReadOnly();
        UiThread.setEnabled(documentItems.insertDocument(), writable);
        UiThread.setEnabled(documentItems.updateDocument(), writable);
        UiThread.setEnabled(documentItems.deleteDocument(), writable);
        // Export... follows the active tab: a map-reduce tab's results set it, any other tab leaves it on.
        Object tab = owner.appWindow.lookup(owner.getConnection(), Object.class);
        if (tab instanceof t3.eldanex.gui.mapreduce.MapReduceTab) {
            ((t3.eldanex.gui.mapreduce.MapReduceTab) tab).updateAppWindow();
        } else {
            UiThread.setEnabled(owner.exportItem, true);
        }

        DataManager navigator = owner.appWindow.getNavigator();
        List<Object> selection = navigator == null ? List.of() : Arrays.asList(navigator.getSelectedItems());
        List<Object> collections = ofType(selection, CollectionTreeNode.class);
        List<Object> views = ofType(selection, ViewNode.class);
        boolean oneSource = collections.size() + views.size() == 1;
        boolean database = oneSource || ofType(selection, DatabaseNode.class).size() == 1;

        UiThread.setEnabled(queryItems.profile(), database);
        UiThread.setEnabled(queryItems.stats(), collections.size() == 1);
        UiThread.setEnabled(queryItems.mask(), oneSource);
        UiThread.setEnabled(queryItems.schema(), oneSource);
        UiThread.setEnabled(queryItems.reschema(), collections.size() == 1);
        UiThread.setEnabled(queryItems.compare(), oneSource);

        UiThread.setEnabled(editItems.rename(), oneSource);
        UiThread.setEnabled(editItems.duplicate(), collections.size() == 1);
        UiThread.setEnabled(editItems.truncate(), !collections.isEmpty());
        UiThread.setEnabled(editItems.drop(), !collections.isEmpty());

        // The copy item reads collections first and views second, as "other" items.
        owner.updateCopyItem(optionsFor(collections), new OptionSet(), !collections.isEmpty() || !views.isEmpty(),
                optionsFor(views));
    }

    private static List<Object> ofType(List<Object> selection, Class<? extends SelectableItem> type) {
        return selection.stream().filter(type::isInstance).collect(Collectors.toList());
    }

    private static OptionSet optionsFor(List<Object> items) {
        OptionSet options = new OptionSet();
        options.selected = !items.isEmpty();
        options.active = options.selected;
        options.singleItem = items.size() == 1;
        return options;
    }
}

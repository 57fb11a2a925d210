package app.docs.ui.tabs;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.function.Consumer;

import org.eclipse.swt.graphics.Image;

import app.scheme.analysis.CommentedNode;
import app.scheme.analysis.FieldNode;
import t3.utils.gui.chart.fx.util.image.ChartImageFactory;
import t3.utils.gui.icons.IconKey;
import t3.utils.gui.icons.IconManager;

/**
 * The model of the detail panel's tab bar: the fields on the path from the analysis root to the
 * node shown, the last one selected. Choosing another tab hands its node to the selection
 * listeners.
 */
class PathTabBarModel implements TabBarModel {
    private static final int MAX_ITEMS = 8;

    final SchemaDetailPanel panel;
    private final List<TabBarItem> items = new ArrayList<>();
    private final List<DetailViewCallbacks> listeners = new ArrayList<>();
    private final List<Consumer<CommentedNode>> selectionListeners = new ArrayList<>();
    private TabBarItem selected;

    PathTabBarModel(SchemaDetailPanel panel) {
        this.panel = panel;
    }

    /** Shows the path to the node (a field or a type node); the node's own tab is selected. */
    void setNode(Object node) {
        items.clear();
        selected = null;
        Image rootIcon = IconManager.getIcon(IconKey.Collection);
        for (CommentedNode element : ((CommentedNode) node).getPathFromRoot()) {
            if (element instanceof FieldNode && ((FieldNode) element).isRoot()) {
                items.add(new TabBarItem(element, null,
                        rootIcon == null ? null : ChartImageFactory.toFxImage(rootIcon.getImageData(), null),
                        "The analysed documents"));
            } else if (element instanceof FieldNode || element == node) {
                String name = SchemaDetailPanel.truncateName(element.toString());
                items.add(new TabBarItem(element, name, null, name));
            }
        }
        selected = items.isEmpty() ? null : items.get(items.size() - 1);
        listeners.forEach(DetailViewCallbacks::onItemsChanged);
    }

    /** The listener gets the node of each tab the user chooses. */
    void addSelectionListener(Consumer<CommentedNode> listener) {
        selectionListeners.add(listener);
    }

    @Override
    public int getMaxItems() {
        return MAX_ITEMS;
    }

    @Override
    public List<TabBarItem> getItems() {
        return items;
    }

    @Override
    public Optional<TabBarItem> getSelected() {
        return Optional.ofNullable(selected);
    }

    @Override
    public void select(TabBarItem item) {
        if (item == selected) {
            return;
        }
        selected = item;
        listeners.forEach(DetailViewCallbacks::onSelectionChanged);
        selectionListeners.forEach(listener -> listener.accept(item.node));
    }

    @Override
    public void addListener(DetailViewCallbacks listener) {
        listeners.add(listener);
    }
}

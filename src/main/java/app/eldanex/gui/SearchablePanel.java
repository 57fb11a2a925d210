package app.eldanex.gui;

import java.util.Arrays;
import java.util.Objects;

import org.apache.commons.lang3.StringUtils;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TreePath;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerFilter;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;
import org.pmw.tinylog.Logger;

import app.utils.gui.SearchBox;
import app.utils.indextree.DatabaseNode;
import app.utils.indextree.ServerNode;
import app.utils.indextree.SelectableItem;
import t3.utils.gui.icons.IconKey;
import t3.utils.gui.icons.IconManager;
import t3.utils.tree.IndexTreeViewer;

/**
 * The navigator's search bar: a search field and Refresh above the tree. The typed text keeps the
 * servers, databases, collections and views whose name contains it (ignoring case), with the
 * nodes above them; the nodes below a kept collection stay. An empty field shows all nodes again,
 * with the nodes last selected in view. Databases not listed yet are listed from the server.
 */
class SearchablePanel {

    final SearchBox searchField;
    final Tree tree;
    /** The text of the last search. */
    String lastText = "";
    private final IndexTreeViewer viewer;
    private ViewerFilter filter;
    private Object[] selected = new Object[0];

    SearchablePanel(Composite parent, IndexTreeViewer viewer) {
        this.viewer = viewer;
        this.tree = viewer.getTree();
        Composite bar = new Composite(parent, SWT.NONE);
        GridLayout layout = new GridLayout(2, false);
        layout.marginHeight = 2;
        layout.marginWidth = 2;
        bar.setLayout(layout);
        bar.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
        bar.moveAbove(tree);
        searchField = new SearchBox(bar, "Search", SWT.SEARCH);
        searchField.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
        searchField.setToolTipText("Shows the servers, databases and collections whose name contains the text");
        searchField.getTextField().addKeyListener(new SearchTextListener(this));
        ToolItem refresh = new ToolItem(new ToolBar(bar, SWT.FLAT), SWT.PUSH);
        refresh.setImage(IconManager.getIcon(IconKey.Refresh));
        refresh.setToolTipText("Search again");
        refresh.addSelectionListener(new RefreshPanelListener(this));
        tree.addSelectionListener(new SelectionChangedListener(this));
    }

    /** Drops the last search, so the tree shows all its nodes. */
    void clearResults() {
        if (filter != null) {
            viewer.removeFilter(filter);
            filter = null;
        }
    }

    /** Searches the tree for the typed text; database lists not read yet are read from the servers. */
    void reloadItems() {
        String text = searchField.textProperty().get().trim();
        if (!text.isEmpty()) {
            filter = new NameFilter(text);
            viewer.addFilter(filter);
        }
    }

    /** Opens the servers and databases that hold matches; with no search, shows the selection. */
    void updateState() {
        if (filter != null) {
            viewer.expandToLevel(3);
        } else if (selected.length > 0) {
            viewer.setSelection(new StructuredSelection(selected), true);
        }
    }

    /** Remembers the selected nodes, to show them again when the search is cleared. */
    void select(TreeItem[] items) {
        selected = Arrays.stream(items).map(TreeItem::getData).filter(Objects::nonNull).toArray();
    }

    /** Keeps the nodes whose name, or the name of a node below them, contains the text. */
    private static final class NameFilter extends ViewerFilter {
        private final String text;

        NameFilter(String text) {
            this.text = text;
        }

        @Override
        public boolean select(Viewer viewer, Object parent, Object element) {
            if (!(element instanceof SelectableItem)) {
                return true;
            }
            if (parent instanceof TreePath) {
                parent = ((TreePath) parent).getLastSegment();
            }
            // the nodes below a collection, view or bucket that is shown
            if (parent instanceof SelectableItem && !(parent instanceof ServerNode || parent instanceof DatabaseNode)) {
                return true;
            }
            return matches((SelectableItem) element);
        }

        private boolean matches(SelectableItem node) {
            if (StringUtils.containsIgnoreCase(node.getName(), text)) {
                return true;
            }
            if (node instanceof ServerNode || node instanceof DatabaseNode) {
                try {
                    return node.getChildren().stream().anyMatch(this::matches);
                } catch (RuntimeException e) {
                    Logger.warn(e, "Cannot list the nodes below {}", node.getName());
                }
            }
            return false;
        }
    }
}

package app.explorer.tree;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.function.Consumer;

import org.eclipse.jface.viewers.DoubleClickEvent;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Tree;

import eldanex.mongodb.app.AppController;
import app.eldanex.gui.AppWindow;
import app.resource.ConnectionContext;
import app.utils.connman.ConnectionManager2;
import app.utils.connman.ItemFilter;
import t3.utils.shortcut.ShortcutTable;

/**
 * Base of the resource trees: a tree viewer over {@link ConnectionRoot}s and their nodes, which
 * opens a node on double click (through {@link ViewerNodeVisitor}), lets the node fill the context
 * menu ({@link #populateMenu}) and remembers which resource nodes are expanded across refreshes.
 * Subclasses may put the tree into a container of their own and add key bindings.
 */
public abstract class TreeViewBase extends Composite {

    protected final AppWindow appWindow;
    protected final Display display;
    protected final ConnectionContext context;
    protected final Tree tree;
    protected final TreeViewer viewer;
    protected final ExpansionTracker expansionTracker = new ExpansionTracker();
    protected final ShortcutTable shortcuts = new ShortcutTable();
    private final List<ConnectionRoot> roots = new ArrayList<>();
    /**
     * The model that loads what the tree shows, or {@code null} when the roots are set from outside.
     */
    protected final ModelBase treeModel;
    /**
     * Refreshes the tree at once; subclasses hand it on as the filter of their items.
     */
    protected final ItemFilter refresher = ItemFilter.refreshing(this::refreshTree);

    public TreeViewBase(AppWindow appWindow, Composite parent, int style) {
        this(appWindow, parent, style, null, true);
    }

    /**
     * @param context     the one kind of resource the tree shows, or {@code null} for all of them
     * @param expandRoots whether the roots are shown expanded
     */
    public TreeViewBase(AppWindow appWindow, Composite parent, int style, ConnectionContext context, boolean expandRoots) {
        super(parent, SWT.NONE);
        this.appWindow = appWindow;
        this.display = parent.getDisplay();
        this.context = context;
        Composite container = createContainer(this);
        // a subclass's own container goes in a grid, below the controls it puts first (a filter box)
        setLayout(container == this ? new FillLayout() : t3.utils.swt.LayoutFactory.fillDefaults().build());
        if (container.getLayout() == null) {
            container.setLayout(new FillLayout());
        }
        tree = new Tree(container, style);
        viewer = new TreeViewer(tree);
        viewer.setUseHashlookup(true);
        viewer.setContentProvider(new NodeContentProvider());
        viewer.setLabelProvider(new ResourceLabelProvider());
        viewer.addTreeListener(new ExpansionListener(this));
        if (expandRoots) {
            viewer.setAutoExpandLevel(2);
        }
        configureTree(tree, shortcuts);
        createContextMenu(tree);
        addDoubleClickHandler();
        viewer.setInput(roots);
        treeModel = createModel(context);
    }

    /**
     * Gives the focus to the control that should have it when the view is focused: the tree,
     * unless a subclass puts another control first.
     */
    protected void setInitialFocus() {
        tree.setFocus();
    }

    @Override
    public boolean setFocus() {
        if (isDisposed() || tree.isDisposed()) {
            return false;
        }
        setInitialFocus();
        return true;
    }

    /**
     * Creates the model that loads the tree's content; called once the viewer exists. The base has
     * none.
     */
    protected ModelBase createModel(ConnectionContext context) {
        return null;
    }

    /**
     * @return The composite the tree is put in; this view itself unless a subclass adds one
     */
    protected Composite createContainer(Composite parent) {
        return parent;
    }

    /**
     * Runs the key bindings of {@link #shortcuts} for keys pressed in the tree.
     */
    protected void configureTree(Tree tree, ShortcutTable shortcuts) {
        tree.addKeyListener(new KeyAdapter() {
            @Override
            public void keyPressed(KeyEvent e) {
                if (shortcuts.trigger(e.keyCode, e.stateMask)) {
                    e.doit = false;
                }
            }
        });
    }

    /**
     * Gives the tree a context menu that the selected node fills through {@link #populateMenu}.
     */
    protected void createContextMenu(Tree tree) {
        Menu menu = new Menu(tree);
        menu.addListener(SWT.Show, e -> {
            for (MenuItem item : menu.getItems()) {
                item.dispose();
            }
            TreeNode node = getSelectedElement();
            if (node != null) {
                populateMenu(menu, node);
            }
        });
        tree.setMenu(menu);
    }

    protected void addDoubleClickHandler() {
        viewer.addDoubleClickListener(this::onDoubleClick);
    }

    private void onDoubleClick(DoubleClickEvent event) {
        Object element = ((IStructuredSelection) event.getSelection()).getFirstElement();
        if (element instanceof TreeNode node) {
            node.dispatch(new ViewerNodeVisitor(this));
        }
    }

    /**
     * Fills the context menu for the node; the base adds nothing.
     */
    public void populateMenu(Menu menu, TreeNode node) {
    }

    /**
     * @return The one selected node, or {@code null}
     */
    public TreeNode getSelectedElement() {
        if (tree.isDisposed()) {
            return null;
        }
        Object element = viewer.getStructuredSelection().getFirstElement();
        return element instanceof TreeNode node ? node : null;
    }

    /**
     * Shows the roots; each is refreshed first.
     */
    public void setRoots(Collection<? extends ConnectionRoot> newRoots) {
        synchronized (roots) {
            roots.clear();
            roots.addAll(newRoots);
        }
        refresh();
    }

    public List<ConnectionRoot> getRoots() {
        synchronized (roots) {
            return new ArrayList<>(roots);
        }
    }

    /**
     * Rebuilds every root and shows the result, keeping expanded resource nodes expanded.
     */
    public void refresh() {
        refreshTree();
    }

    private void refreshTree() {
        if (isDisposed() || tree.isDisposed()) {
            return;
        }
        getRoots().forEach(TreeNode::refresh);
        viewer.refresh();
        expansionTracker.restore();
    }

    /**
     * Loads the content afresh through the model, or rebuilds the roots when there is none.
     */
    public void reload() {
        if (treeModel != null) {
            treeModel.reload();
        } else {
            refresh();
        }
    }

    /**
     * Keeps only the roots of the user's own resources, dropping shared folders.
     */
    public void showLocalOnly() {
        setRoots(getRoots().stream().filter(TreeNode::isInMyResources).toList());
    }

    /**
     * Opens a folder node: expands it when collapsed and collapses it when expanded.
     */
    public void activate(TreeNode node) {
        if (!node.hasChildren()) {
            return;
        }
        viewer.setExpandedState(node, !viewer.getExpandedState(node));
    }

    public MenuItem createMenuItem(Menu menu, String text, Consumer<SelectionEvent> action) {
        MenuItem item = new MenuItem(menu, SWT.PUSH);
        item.setText(text);
        item.addSelectionListener(SelectionListener.widgetSelectedAdapter(action));
        return item;
    }

    /**
     * Adds the item that opens the node as a double click does, as the menu's default item.
     */
    public MenuItem createDefaultItem(TreeNode node, Menu menu) {
        MenuItem item = createMenuItem(menu, node.isFolder() ? "&Expand/Collapse" : "&Open",
                e -> node.dispatch(new ViewerNodeVisitor(this)));
        menu.setDefaultItem(item);
        return item;
    }

    public ConnectionManager2 getConnectionManager() {
        return appWindow.getConnectionManager();
    }

    public AppController getMongoDbApp() {
        return appWindow.getMongoDbApp();
    }

    /**
     * Children of the roots and nodes, as the nodes hold them.
     */
    private static final class NodeContentProvider implements ITreeContentProvider {
        @Override
        public Object[] getElements(Object input) {
            return input instanceof Collection<?> c ? c.toArray() : new Object[0];
        }

        @Override
        public Object[] getChildren(Object parent) {
            return parent instanceof TreeNode node ? node.getChildNodes().toArray() : new Object[0];
        }

        @Override
        public Object getParent(Object element) {
            return element instanceof TreeNode node ? node.getParent() : null;
        }

        @Override
        public boolean hasChildren(Object element) {
            return element instanceof TreeNode node && node.hasChildren();
        }
    }

    /**
     * Remembers the keys of the expanded resource nodes, so a refresh (which builds new nodes)
     * shows them expanded again.
     */
    protected final class ExpansionTracker {
        private final Set<String> expandedKeys = new HashSet<>();

        public void onExpanded(ResourceKey key) {
            if (key.getKey() != null) {
                expandedKeys.add(key.getKey());
            }
        }

        public void onCollapsed(ResourceKey key) {
            expandedKeys.remove(key.getKey());
        }

        void restore() {
            if (expandedKeys.isEmpty()) {
                return;
            }
            getRoots().forEach(this::restore);
        }

        private void restore(TreeNode node) {
            for (Object child : node.getChildNodes()) {
                if (child instanceof ResourceKey key && expandedKeys.contains(key.getKey())) {
                    viewer.expandToLevel(key, 1);
                }
                if (child instanceof TreeNode c) {
                    restore(c);
                }
            }
        }
    }
}

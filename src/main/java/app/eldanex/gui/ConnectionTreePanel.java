/*
 * Builds a toolbar, a connection tree and a pop-up context menu that list one ServerNode for each
 * navigator connection accepted by nodeFilter. Each constructor stores its options and then builds
 * the toolbar, the viewer and the context menu in that order; the context menu needs the tree that
 * createViewer creates. Toolbar and menu items call back into connect, disconnectSelected,
 * disconnectOthers, disconnectAll and refresh through listener objects. Connect and the disconnect
 * actions end in refreshNodes, which reloads the nodes, picks a selection and sets which toolbar
 * items are enabled. The nodes list is shared state: it is the viewer's input, so it is refilled
 * in place and never replaced.
 */
package app.eldanex.gui;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.stream.Collectors;

import org.eclipse.jface.viewers.DelegatingStyledCellLabelProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;

import app.utils.connman.Connection2;
import t3.utils.export.node.CollectionSource;
import app.utils.gui.ContextMenuItem;
import app.utils.gui.Refreshable;
import t3.utils.gui.icons.IconKey;
import t3.utils.gui.icons.IconManager;
import t3.utils.shortcut.ActionId;
import t3.utils.shortcut.ShortcutListeners;
import t3.utils.shortcut.ShortcutTable;
import t3.utils.swt.GridDataBuilder;
import t3.utils.swt.LayoutFactory;
import t3.utils.swt.UiThread;
import t3.utils.swt.WidgetFactory;
import app.utils.indextree.DatabaseNode;
import app.utils.indextree.CollectionTreeNode;
import t3.utils.tree.ConnectionTreeContentProvider;
import t3.utils.tree.ConnectionTreeLabelProvider;
import app.utils.indextree.ServerNode;
import t3.utils.tree.IndexTreeViewer;
import app.utils.indextree.SelectableItem;

public class ConnectionTreePanel implements Refreshable {

	/**
	 * Holds a TreeSelectionMatcher built in createViewer; it is null until then.
	 */
	private IndexTreeViewer viewer;

	/**
	 * The same list instance is the viewer input, so reloadNodes can detect an earlier load by
	 * comparing against getInput().
	 */
	private final List<ServerNode> nodes = new ArrayList<ServerNode>();

	/**
	 * The server whose node reloadNodes selects when no preselected collection resolves.
	 */
	private final Connection2 initialConnection;
	/**
	 * Raw list read as CollectionSource entries in refreshNodes; it must not be null, because
	 * isEmpty is called on it.
	 */
	private java.util.List preselected = new ArrayList();

	private Menu contextMenu;


	/**
	 * Each tool item stays null when its show flag is false, and setItemEnabled ignores nulls; the
	 * same flags decide which context menu entries exist.
	 */
	private ToolItem connectItem;
	private boolean showConnect=true;
	private ToolItem disconnectItem;
	private boolean showDisconnect=true;
	private ToolItem disconnectOthersItem;
	private boolean showDisconnectOthers=true;
	private ToolItem disconnectAllItem;
	private boolean showDisconnectAll=true;
	private ToolItem refreshItem;
	private boolean showRefresh=true;
	/**
	 * By default every connection is accepted.
	 */
	private Function<Connection2,Boolean> nodeFilter =q->true;

	/**
	 * Receives each selection change after the toolbar state has been updated.
	 */
	private final Consumer<IStructuredSelection> selectionConsumer;


	/**
	 * Uses the field defaults: every action is shown, nothing is preselected and no connection is
	 * filtered out.
	 */
	public ConnectionTreePanel(Composite parent, boolean alternateTree, int mode, Consumer<IStructuredSelection> selectionConsumer, Connection2 initialConnection) {
		this.selectionConsumer=selectionConsumer;
		this.initialConnection=initialConnection;
		createToolbar(parent);
		createViewer(parent,alternateTree, mode);
		createContextMenu();
	}

	/**
	 * nodeFilter is raw and must take a Connection2 and return a Boolean, otherwise loadNodes
	 * fails with a ClassCastException; preselected must hold CollectionSource items.
	 */
	public ConnectionTreePanel(Composite parent,
					   boolean alternateTree,
					   int mode,
					   Consumer<IStructuredSelection> selectionConsumer,
					   Connection2 initialConnection,
					   java.util.List preselected,
					   boolean showConnect,
					   boolean showDisconnect,
					   boolean showDisconnectAll,
					   boolean showDisconnectOthers,
					   boolean showRefresh,
					   Function nodeFilter) {
		this.selectionConsumer=selectionConsumer;
		this.initialConnection=initialConnection;
		this.preselected=preselected;
		this.showConnect=showConnect;
		this.showDisconnect=showDisconnect;
		this.showDisconnectAll=showDisconnectAll;
		this.showDisconnectOthers=showDisconnectOthers;
		this.showRefresh=showRefresh;
		this.nodeFilter=nodeFilter;
		createToolbar(parent);
		createViewer(parent,alternateTree, mode);
		createContextMenu();
	}

	/**
	 * Same as the first constructor, but the toolbar is placed in toolbarComposite instead of next
	 * to the tree.
	 */
	public ConnectionTreePanel(Composite parent, boolean alternateTree, int mode, Consumer<IStructuredSelection> selectionConsumer, Connection2 initialConnection, Composite toolbarComposite) {
		this.selectionConsumer=selectionConsumer;
		this.initialConnection=initialConnection;
		
		createToolbar(toolbarComposite);
		createViewer(parent,alternateTree, mode);
		createContextMenu();
	}

	/**
	 * Creates items only for the enabled flags, and a separator only after Connect. Refresh starts
	 * enabled, while Disconnect and Disconnect others start disabled until refreshNodes or a
	 * selection change enables them.
	 */
	private void createToolbar(Composite parent) {
		ToolBar toolBar = WidgetFactory.TOOL_BAR.create(parent);
		
		if (showConnect) {
			connectItem = new ToolItem(toolBar, SWT.PUSH);
			connectItem.setText("Connect");
			connectItem.addSelectionListener(new ConnectSelectedListener(this));
			connectItem.setImage(IconManager.getImage(IconKey.Connect));
			UiThread.appendSeparator(toolBar);
		}
		
		if (showDisconnect) {
			disconnectItem = new ToolItem(toolBar, SWT.PUSH);
			disconnectItem.setText("Disconnect");
			disconnectItem.setImage(IconManager.getImage(IconKey.Disconnect));
			disconnectItem.addSelectionListener(new DisconnectSelectedListener(this));
		}

		if (showDisconnectOthers) {
			disconnectOthersItem = new ToolItem(toolBar, SWT.PUSH);
			disconnectOthersItem.setText("Disconnect others");
			disconnectOthersItem.setImage(IconManager.getImage(IconKey.DisconnectOthers));
			disconnectOthersItem.addSelectionListener(new DisconnectOthersListener(this));
		}
		
		if (showDisconnectAll) {
			disconnectAllItem = new ToolItem(toolBar, SWT.PUSH);
			disconnectAllItem.setText("Disconnect all");
			disconnectAllItem.setImage(IconManager.getImage(IconKey.DisconnectAll));
			disconnectAllItem.addSelectionListener(new DisconnectAllListener(this));
		}
		
		// Nothing is selected yet, so the actions that work on a selection cannot run.
		setItemEnabled(disconnectItem,false);
		setItemEnabled(disconnectOthersItem,false);

		if (showRefresh) {
			refreshItem = new ToolItem(toolBar, SWT.PUSH);
			refreshItem.setText("Refresh");
			refreshItem.setImage(IconManager.getImage(IconKey.Refresh));
			refreshItem.addSelectionListener(new RefreshListener(this));
		}
	}

	private void setItemEnabled(ToolItem item, boolean enabled) {
		if (item==null) {
			return;
		}
		item.setEnabled(enabled);
	}

	/**
	 * Returns the data of the selected tree items in selection order, an empty array when nothing
	 * is selected, and null once the tree is disposed.
	 */
	private Object[] getSelectedData() {
		Tree tree = viewer.getTree();
		if(tree.isDisposed()) {
			return null;
		}
		TreeItem[] selection = tree.getSelection();
		if(selection==null) {
			return null;
		}
		return Arrays.stream(selection).map(s->s.getData()).toArray();
	}

	private Object getFirstSelectedData() {
		Object[] selectedData = getSelectedData();
		// Gives null both for a disposed tree and for an empty selection.
		return selectedData==null||selectedData.length==0 ? null : selectedData[0];
	}

	/**
	 * Only an empty menu is attached to the tree here; rebuildContextMenu creates its items.
	 */
	private void createContextMenu() {
		Tree tree = viewer.getTree();
		contextMenu = new Menu(tree.getShell(), SWT.POP_UP);
		tree.setMenu(contextMenu);

		contextMenu.addMenuListener(new MenuRefreshListener(this));
	}

	/**
	 * Disposes every existing item first so that repeated rebuilds do not stack duplicate entries.
	 * Each item's enabled state comes from the selection at rebuild time. For example, with one
	 * listed node Disconnect others stays disabled even when that node is selected.
	 */
	final void rebuildContextMenu() {
		for(MenuItem c:contextMenu.getItems()) {
			c.dispose();
		}

		if (showConnect) {
			ContextMenuItem comma=new ContextMenuItem(contextMenu, SWT.NONE);
			comma.setText("Connect");
			comma.setImage(IconManager.getImage(IconKey.Connect));
			comma.setEnabled(true);
			comma.addSelectionListener(new ConnectSelectedListener(this));

			new ContextMenuItem(contextMenu, SWT.SEPARATOR);
		}

		IStructuredSelection selection = viewer.getStructuredSelection();

		if (showDisconnect) {
			ContextMenuItem i = new ContextMenuItem(contextMenu, SWT.NONE);
			i.setText("Disconnect");
			i.setImage(IconManager.getImage(IconKey.Disconnect));
			i.setEnabled(!selection.isEmpty());
			i.addSelectionListener(new DisconnectSelectedListener(this));
		}

		if (showDisconnectOthers) {
			ContextMenuItem i = new ContextMenuItem(contextMenu, SWT.NONE);
			i.setText("Disconnect others");
			i.setImage(IconManager.getImage(IconKey.DisconnectOthers));
			i.setEnabled(!selection.isEmpty()&&nodes.size()>1);
			i.addSelectionListener(new DisconnectOthersListener(this));
		}

		if (showDisconnectAll) {
			ContextMenuItem i = new ContextMenuItem(contextMenu, SWT.NONE);
			i.setText("Disconnect all");
			i.setImage(IconManager.getImage(IconKey.DisconnectAll));
			i.setEnabled(!selection.isEmpty());
			i.addSelectionListener(new DisconnectAllItemListener(this));
		}
		if (showRefresh) {
			ContextMenuItem refreshi = new ContextMenuItem(contextMenu, SWT.NONE);
			refreshi.setText("Refresh");
			refreshi.setImage(IconManager.getImage(IconKey.Refresh));
			refreshi.setEnabled(!selection.isEmpty());
			refreshi.addSelectionListener(new RefreshSelectionListener(this));
			// Only sets the accelerator on the item; the key handling comes from the ShortcutTable
			// bound to the tree in createViewer.
			refreshi.setAccelerator(ActionId.CONNECTION_TREE_REFRESH_ALL.getFirstAccelerator());
		}
	}

	private void createViewer(Composite parent, boolean alternateTree, int mode) {
		Composite outer = new Composite(parent, SWT.NONE);
		outer.setLayout(LayoutFactory.fillDefaults().margins(0,0).create());
		outer.setLayoutData(GridDataBuilder.fillDefaults().grab(true, true).align(4,4).create());

		Tree tree;
		if (alternateTree) {
			tree = WidgetFactory.ALTERNATE_TREE.create(outer);
		} else {
			tree = WidgetFactory.TREE.create(outer);
		}
		tree.setLayoutData(GridDataBuilder.swtDefaults().align(4,4).grab(true, true).span(2, 1).create());

		// The matcher also gets this panel, so the viewer can reach back into it.
		viewer = new TreeSelectionMatcher(this,tree);
		ConnectionTreeContentProvider contentProvider = new ConnectionTreeContentProvider(viewer, mode);
		viewer.setContentProvider(contentProvider);

		ConnectionTreeLabelProvider labelProvider = new ConnectionTreeLabelProvider();
		viewer.setLabelProvider(new DelegatingStyledCellLabelProvider(labelProvider));
		// Set before loadNodes supplies the input, so server nodes open one level on first
		// display.
		viewer.setAutoExpandLevel(2);
		// Double-click only ever expands the first selected element, it never collapses it.
		viewer.addDoubleClickListener(evt -> {
            IStructuredSelection sel = (IStructuredSelection) evt.getSelection();
            if (sel != null && !sel.isEmpty()) {
                Object selectedItem = sel.getFirstElement();
                viewer.setExpandedState(selectedItem, true);
            }
        });
		// JFace also fires this for programmatic setSelection calls, so refreshNodes selections
		// run onSelectionChanged and it recomputes the enabled items.
		viewer.addSelectionChangedListener(l-> onSelectionChanged());

		// the refresh shortcut only fires while the refresh tool item is enabled
		ShortcutTable g = new ShortcutTable();
		g.bindCommand(ActionId.CONNECTION_TREE_REFRESH_ALL)
			.enabledWhen(x->refreshItem!=null&&refreshItem.getEnabled())
			.onTrigger(()->refresh());

		// The key listener sits on the tree, so the shortcut only works while the tree has focus,
		// which refreshNodes gives it.
		viewer.getTree().addKeyListener(ShortcutListeners.createKeyListener(g));

	}

	/**
	 * Disposes only the tree widget; the toolbar and the wrapping composite are not touched here.
	 */
	public void dispose() {
		
		viewer.getTree().dispose();
	}

	/**
	 * Fills the tree with the connections, once the panel is built.
	 */
	public void initialize() {
		reloadNodes();
	}

	@Override
	public void reloadNodes() {
		if(nodes.equals(viewer.getInput())) {
			return;
		}
		loadNodes();
		refreshNodes(false, initialConnection);
	}

	/**
	 * Appends to nodes without clearing it and then makes the list the viewer input.
	 */
	private void loadNodes() {

		AppWindow.getInstance().getNavigator().getConnections().stream()
				.filter(c->nodeFilter.apply(c))
				.map(ServerNode::new).forEach(nodes::add);
		viewer.setInput(nodes);
	}

	/**
	 * With load true, refills nodes from the navigator and refreshes the viewer; the input keeps
	 * the same list. Selection priority is preselected collections first, then the server node of
	 * connection, then nothing, with the selection-based items disabled.
	 */
	private void refreshNodes(boolean load, Connection2 connection) {
		if(load) {
			nodes.clear();
			AppWindow.getInstance().getNavigator().getConnections().stream()
				.filter(c->nodeFilter.apply(c))
				.map(ServerNode::new).forEach(nodes::add);
			viewer.refresh();
		}

		viewer.getTree().setFocus();

		// resolve the preselected collections, loading their parent nodes first
		java.util.List<CollectionTreeNode> nodesForConn = new ArrayList<>();
		// Example: an entry with connection id X, database "a" and collection "b" resolves to the
		// server node whose connection id is X, then its database node "a", then the collection
		// "b" inside it.
		if(!preselected.isEmpty()) {
			for(CollectionSource t:(java.util.List<CollectionSource>)preselected) {
				for (ServerNode r : nodes) {
					if (t.getConnectionId().equals(r.getConnection().getId())) {
						DatabaseNode nodeToSelect = r.findDatabaseNode(t.getDatabaseName());
						if(nodeToSelect!=null) {
							// The database node is loaded with an empty callback before its
							// collections are searched for the entry's name.
							nodeToSelect.load(n->{});
							CollectionTreeNode ciToSelect = nodeToSelect.findCollection(t.getCollectionName());
							if(ciToSelect!=null) {
								nodesForConn.add(ciToSelect);
							}
						}
					}
				}
			}
		}
		// Disconnect all only needs at least one listed node, whatever is selected.
		setItemEnabled(disconnectAllItem, !nodes.isEmpty());

		if(!nodesForConn.isEmpty()){
			setItemEnabled(disconnectItem, true);
			setItemEnabled(disconnectOthersItem, nodes.size()>1);
			// Passing true also reveals the selected collections, expanding and scrolling to them.
			viewer.setSelection(new StructuredSelection(nodesForConn), true);
			setItemEnabled(refreshItem, true);
		} else {
			// The disconnect actions pass null; equals(null) is false, so no node matches, nothing
			// is selected and the selection-based items are disabled.
			final ServerNode dbtoSelect = nodes.stream().filter(r->r.getConnection().equals(connection))
				.findFirst().orElse(null);
			if(dbtoSelect!=null) {
				setItemEnabled(disconnectItem, true);
				setItemEnabled(disconnectOthersItem, nodes.size()>1);
				viewer.setSelection(new StructuredSelection(dbtoSelect));
				setItemEnabled(refreshItem, true);
			} else {
				setItemEnabled(disconnectItem, false);
				setItemEnabled(disconnectOthersItem, false);
				setItemEnabled(refreshItem, false);
			}
		}

	}

	/**
	 * Enables Disconnect others only when some listed item is left unselected. For example, with 3
	 * servers and 1 selected it is enabled, and with all 3 selected it is disabled.
	 */
	public void onSelectionChanged() {
		IStructuredSelection selection = viewer.getStructuredSelection();
		java.util.List input = (java.util.List) viewer.getInput();
		setItemEnabled(disconnectAllItem, input != null && !input.isEmpty());

		if (selection.isEmpty()) {
			setItemEnabled(disconnectItem, false);
			setItemEnabled(disconnectOthersItem,false);
			setItemEnabled(refreshItem,false);
		} else {
			setItemEnabled(disconnectItem, true);
			setItemEnabled(disconnectOthersItem, input.size()>selection.size());
			setItemEnabled(refreshItem,true);
		}
		// The consumer runs last, so it sees the toolbar already updated.
		selectionConsumer.accept(selection);
	}

	public IndexTreeViewer getViewer() {
		return viewer;
	}

	public IStructuredSelection getSelection() {
		return viewer.getStructuredSelection();
	}

	/**
	 * A null result from the dialog leaves the tree unchanged. Otherwise refreshNodes has already
	 * selected the new server's node, and this also expands it one level and reveals it.
	 */
	final void connect() {
		Connection2 connection = AppWindow.getInstance()
				.getMongoDbApp().openConnectDialog(true);
		if (connection != null) {
			refreshNodes(true, connection);
			final ServerNode dbtoSelect = nodes.stream().filter(r->r.getConnection().equals(connection))
				.findFirst().orElse(null);
			if (dbtoSelect != null) {
				viewer.expandToLevel(dbtoSelect, 1, true);
				viewer.setSelection(new StructuredSelection(dbtoSelect), true);
			}
		}
	}

	/**
	 * Every selected element must be a SelectableItem. Collecting the connections into a set means
	 * a server selected through several child nodes is disconnected once. The final
	 * refreshNodes(true, null) leaves nothing selected.
	 */
	final void disconnectSelected() {
		for (Connection2 dbNode : (Set<Connection2>) viewer.getStructuredSelection()
				.toList().stream()
				.map(sb -> ((SelectableItem) sb).getConnection())
				.collect(Collectors.toSet())) {
	
			AppWindow.getInstance().getMongoDbApp().disconnectConnection(dbNode);
		}
		refreshNodes(true,null);
	}

	/**
	 * Disconnects every navigator connection not owned by a selected item, including connections
	 * that nodeFilter hides from this panel. It then tries to reselect the earlier elements and
	 * recomputes the enabled state.
	 */
	final void disconnectOthers() {
		java.util.List<Connection2> connections =AppWindow.getInstance().getNavigator().getConnections();
		java.util.List selection = viewer.getStructuredSelection().toList();
		Set<Connection2> selected  = (Set<Connection2>) selection
				.stream()
				.map(sb -> ((SelectableItem) sb).getConnection())	
				.collect(Collectors.toSet());
		for(Connection2 dbNode : connections) {
			if(!selected.contains(dbNode)) {
				AppWindow.getInstance().getMongoDbApp().disconnectConnection(dbNode);
			}
		}
		refreshNodes(true,null);
		viewer.setSelection(new StructuredSelection(selection));
		onSelectionChanged();
	}

	/**
	 * Disconnects every navigator connection, including those that nodeFilter hides from this
	 * panel.
	 */
	final void disconnectAll() {
		for(Connection2 connection: AppWindow.getInstance().getNavigator().getConnections()) {
			AppWindow.getInstance().getMongoDbApp().disconnectConnection(connection);
		}
		refreshNodes(true,null);
	}

	/**
	 * Acts only on the first selected item and does nothing when it is not a SelectableItem. The
	 * runnable rebuilds the tree and reselects that item's server, and selectNodeAndRun decides
	 * when it runs.
	 */
	final void refresh() {
		Object dataSelected = getFirstSelectedData();
		if(dataSelected instanceof SelectableItem) {
			Runnable runnable = ()-> {
				refreshNodes(true,((SelectableItem) dataSelected).getConnection());
			};
			AppWindow.getInstance().getMongoDbApp().selectNodeAndRun(((SelectableItem) dataSelected).getConnection(),dataSelected,runnable);
		}
	}
}

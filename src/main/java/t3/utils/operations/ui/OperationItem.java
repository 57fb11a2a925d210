package t3.utils.operations.ui;

import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.CopyOnWriteArrayList;

import org.bson.Document;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.StyledString;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.program.Program;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;

import t3.utils.gui.dialogs.MessageDialogs;
import t3.utils.operations.Operation;
import t3.utils.operations.OperationListener;
import t3.utils.operations.OperationManager;
import t3.utils.operations.OperationNode;
import t3.utils.swt.LayoutFactory;
import t3.utils.swt.UiThread;

/**
 * The operations tree: the program's own operations (exports, imports, copies, masking...) of the
 * window's {@link OperationManager}, each with its children and description lines, and below them
 * the operations that the connected servers report (currentOp). It follows the manager's events
 * and can move between panels (it is re-parented into each new operations tab).
 */
public class OperationItem extends Composite implements OperationListener {

    /** Selects an operation's row in the tree. */
    interface SelectionHandler {
        void select(Operation operation);
    }

    /**
     * Handed to others so that they can select an operation's row in this tree.
     */
    final SelectionHandler selectionHandler = this::select;

    private final OperationManager manager;
    private final OperationTreeViewer viewer;
    private final List<Runnable> cancelCallbacks = new CopyOnWriteArrayList<>();
    /**
     * Rows are cached by operation or by a "server:" key, so a refresh reuses them and keeps their
     * expanded state.
     */
    private final Map<Object, OperationNode> nodes = new HashMap<>();
    /**
     * Insertion order keeps the servers in the order their first reply came.
     */
    private final Map<String, Object> serverOperations = new java.util.LinkedHashMap<>();
    /**
     * Starts as a no-op so that the menu item works before an action is set.
     */
    private final RunnableHolder refreshServerAction = new RunnableHolder(() -> { });

    public OperationItem(Composite parent, OperationManager manager) {
        super(parent, SWT.NONE);
        this.manager = manager;
        setLayout(LayoutFactory.create().build());
        Tree tree = new Tree(this, SWT.SINGLE | SWT.V_SCROLL | SWT.H_SCROLL);
        tree.setLayoutData(t3.utils.swt.GridDataBuilder.create().grab(true, true).build());
        viewer = new OperationTreeViewer(tree);
        createMenu(tree);
        manager.addListener(this);
        // Shows the operations the manager already had before this tree was made.
        refresh();
    }

    private void createMenu(Tree tree) {
        Menu menu = new Menu(tree);
        tree.setMenu(menu);
        // The menu is rebuilt on every show so that its items match the current selection; the old
        // items are disposed first or they would pile up.
        menu.addListener(SWT.Show, e -> {
            for (MenuItem item : menu.getItems()) {
                item.dispose();
            }
            OperationNode node = getSelectedNode();
            if (node != null) {
                MenuItem copy = new MenuItem(menu, SWT.PUSH);
                copy.setText("Copy");
                copy.addSelectionListener(new CopyTextListener(this, node));
                // Offered only on rows that are not operations themselves, such as description
                // lines, and only when an owning operation exists; server rows have none.
                if (!(node.getData() instanceof Operation)) {
                    findOperation(node).ifPresent(operation -> {
                        MenuItem select = new MenuItem(menu, SWT.PUSH);
                        select.setText("Select Operation");
                        select.addSelectionListener(new SelectOperationListener(this, operation));
                    });
                }
            }
            MenuItem refreshServer = new MenuItem(menu, SWT.PUSH);
            refreshServer.setText("Refresh Server Operations");
            refreshServer.addSelectionListener(new RunActionListener(this, refreshServerAction));
        });
    }

    /** What "Refresh Server Operations" runs. */
    public void setRefreshServerAction(Runnable action) {
        refreshServerAction.runnable = action;
    }

    /** The node a tree row shows, or null. */
    static OperationNode getNode(TreeItem item) {
        Object data = item == null ? null : item.getData();
        return data instanceof OperationNode ? (OperationNode) data : null;
    }

    public void addSelectionListener(SelectionListener listener) {
        viewer.getTree().addSelectionListener(listener);
    }

    public void addSelectionChangedListener(ISelectionChangedListener listener) {
        viewer.addSelectionChangedListener(listener);
    }

    /** Runs when an operation is cancelled from this tree. */
    public void addCancelCallback(Runnable callback) {
        cancelCallbacks.add(callback);
    }

    public OperationNode getSelectedNode() {
        Object first = ((IStructuredSelection) viewer.getSelection()).getFirstElement();
        return first instanceof OperationNode ? (OperationNode) first : null;
    }

    /** The operation of the selected row (or of the row's owning operation). */
    public Optional<Operation> getSelectedOperation() {
        // Empty when nothing is selected or the row belongs to a server.
        return findOperation(getSelectedNode());
    }

    /** Runs a built operation: it starts and shows in this tree (used by the collection copier). */
    public void schedule(Operation operation) {
        // Starting it makes the manager list it and tell the listeners, which refreshes this tree.
        operation.start();
    }

    private static Optional<Operation> findOperation(OperationNode node) {
        // Walks up from the row to the nearest operation; a null node gives empty.
        for (OperationNode n = node; n != null; n = n.getParent()) {
            if (n.getData() instanceof Operation) {
                return Optional.of((Operation) n.getData());
            }
        }
        return Optional.empty();
    }

    private void select(Operation operation) {
        OperationNode node = nodes.get(operation);
        if (node != null) {
            viewer.setSelection(new StructuredSelection(node), true);
            // Programmatic selection sends no SWT Selection event, so one is sent here for the
            // tree's selection listeners.
            viewer.getTree().notifyListeners(SWT.Selection, new org.eclipse.swt.widgets.Event());
        }
    }

    /** Ends a running cancelable operation as failed ("Cancelled"). */
    public void cancel(Operation operation) {
        // Finished or non-cancelable operations are left alone, and no callbacks run for them.
        if (operation.isDone() || !operation.isCancelable()) {
            return;
        }
        // Cancelling is a failure with the message "Cancelled", so the onError and onFinished
        // handlers run.
        operation.fail("Cancelled", null);
        cancelCallbacks.forEach(Runnable::run);
        refresh();
    }

    /** Removes all finished operations. */
    public void clear() {
        manager.clearFinished();
        refresh();
    }

    public boolean isEmpty() {
        return manager.getOperations().isEmpty();
    }

    public void remove(Operation operation) {
        manager.remove(operation);
    }

    /** The status log can be shown for an operation that keeps one. */
    public boolean canRemove(Operation operation) {
        return operation.getLogFile() != null;
    }

    /** Opens the operation's log file with the system's program for it. */
    public void showStatusLog(Operation operation) {
        // The checks run in order, so nothing is launched for a missing path or file; a failed
        // launch also shows the error.
        if (operation.getLogFile() == null || !Files.exists(operation.getLogFile())
                || !Program.launch(operation.getLogFile().toString())) {
            MessageDialogs.showError(getShell(), "Status Log", "The status log of " + operation + " can't be opened.");
        }
    }

    /**
     * Shows what one server reports as its current operations: the currentOp reply's
     * {@code inprog} documents, or the error text when it could not be read.
     */
    public void setServerOperations(String server, Object reply) {
        // A later reply for the same server replaces the earlier one.
        serverOperations.put(server, reply);
        refresh();
    }

    /** Rebuilds the rows from the manager's operations and the servers' replies. */
    public void refresh() {
        // Runs deferred through refreshLater, possibly after the tree was disposed.
        if (UiThread.isDisposed(viewer.getTree())) {
            return;
        }
        LinkedList<OperationNode> roots = new LinkedList<>();
        for (Operation operation : manager.getOperations()) {
            roots.add(nodeOf(null, operation));
        }
        for (Map.Entry<String, Object> entry : serverOperations.entrySet()) {
            OperationNode server = node(null, "server:" + entry.getKey(),
                    new StyledString("Current operations on " + entry.getKey()));
            // The server node is reused, so its old rows are dropped before the new reply's rows
            // are added.
            server.clearChildren();
            if (entry.getValue() instanceof List) {
                for (Object op : (List<?>) entry.getValue()) {
                    // List replies must hold only Documents; a missing "op" or "opid" shows as
                    // "null".
                    Document doc = (Document) op;
                    StyledString text = new StyledString(String.valueOf(doc.get("op")) + " "
                            + String.valueOf(doc.getOrDefault("ns", "")));
                    text.append("  opid " + doc.get("opid"), StyledString.COUNTER_STYLER);
                    server.addChild(new OperationNode(server, doc, text));
                }
            } else {
                // Any other reply, such as an error text, shows as a single row.
                server.addChild(new OperationNode(server, null, new StyledString(String.valueOf(entry.getValue()))));
            }
            roots.add(server);
        }
        viewer.setInput(roots);
        viewer.refresh();
    }

    private OperationNode nodeOf(OperationNode parent, Operation operation) {
        OperationNode node = node(parent, operation, operation.getLabel());
        // A reused node keeps the label it was made with, so the current label is set on every
        // refresh.
        node.setStyledText(operation.getLabel());
        // Children are rebuilt each time: description lines first, then child operations.
        node.clearChildren();
        for (StyledString line : operation.getDescriptions()) {
            node.addChild(new OperationNode(node, null, line));
        }
        for (Operation child : operation.getChildren()) {
            node.addChild(nodeOf(node, child));
        }
        return node;
    }

    private OperationNode node(OperationNode parent, Object key, StyledString text) {
        // The text and parent count only when the node is first made; string keys get null data so
        // server rows are never taken for operations.
        return nodes.computeIfAbsent(key, k -> new OperationNode(parent, k instanceof String ? null : k, text));
    }

    private void refreshLater() {
        // Manager events can come from worker threads, so the refresh is handed to
        // UiThread.runAsync.
        UiThread.runAsync(this::refresh);
    }

    @Override
    public void operationStarted(Operation operation) {
        refreshLater();
    }

    @Override
    public void operationFinished(Operation operation) {
        refreshLater();
    }

    @Override
    public void operationRemoved(Operation operation) {
        // Forgets the removed operation's row so that the cache does not keep it.
        nodes.remove(operation);
        refreshLater();
    }

    @Override
    public void finishedCleared() {
        // Drops the cached rows of every finished operation, children included.
        nodes.keySet().removeIf(k -> k instanceof Operation && ((Operation) k).isDone());
        refreshLater();
    }
}

package t3.utils.export.sql;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutionException;
import java.util.function.Function;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;

import app.utils.NamedThread;
import app.utils.gui.LazyTreeNode;
import t3.utils.search.FuzzyIndex;
import t3.utils.search.Ranker;

/**
 * A SQL "folder" which contains nodes.  See {@link TableTypeNode} for the special case of where it contains only 
 *  {@link TableNode}s.
 */
abstract class AbstractSqlNode extends BaseNode {
	/**
	 * The future to fetch the tables underneath.
	 */
	private CompletableFuture pendingTables;

	/**
	 * The model.
	 */
	final TableTreeModel model;

	/** Constructor. */
	AbstractSqlNode(TableTreeModel model) {
		super();
		this.model = model;
	}

	/**
	 * The first call starts the fetch and caches it; later calls reuse the same future, so tables
	 * are fetched at most once per node and filter or search changes are applied to the cached
	 * list.
	 */
	@Override
	public final CompletableFuture loadChildren() {
		if (pendingTables == null) {
			pendingTables = new CompletableFuture<>();
			// When the connection is already up, the fetch runs on the calling thread; otherwise
			// it runs on a new thread so the caller is not blocked while connecting.
			if ((Boolean)model.connector.connectionFuture().getNow(false)) {
				try {
					pendingTables.complete(fetchTables(model.connector));
				} catch (Exception e) {
					pendingTables.completeExceptionally(e);
				}
			} else {
				new NamedThread(
						() -> {
							try {
								pendingTables.complete(fetchTables(model.connector));
							} catch (Exception e) {
								pendingTables.completeExceptionally(e);
							}
						}, 
						TableTreeModel.class.getSimpleName()+" - fetch SQL tables")
				.start();
			}
		}
		// Filtering runs on every call against the current filter and search terms, so changing
		// them and calling again gives a fresh view of the same fetched list.
		return pendingTables.thenApply((Function<List<LazyTreeNode>, List<LazyTreeNode>>) fetched -> {
			// Filter by table type unless the filter is ALL
			if (model.filter != TableFilter.ALL) {  
				fetched = fetched.stream().filter(t->{
					// Type nodes are kept or dropped by their own type name, before any of their
					// tables are loaded.
					if (t instanceof TableTypeNode) {  // match against the node's table type
						return model.filter.matchesFilter(((TableTypeNode) t).tableType);
					} else if (t instanceof TableNode) {
						return model.filter.matchesFilter(((TableNode) t).table.getType()); 
					}
					// Nodes that are neither type nor table nodes always pass the type filter.
					return true;
				}).collect(Collectors.toList());
			}

			// filter for search terms
			final List<String> selectedNames = null != model.selectedNames ? model.selectedNames : Collections.EMPTY_LIST;
			final List nonBlankNames = selectedNames.stream().filter(StringUtils::isNotBlank).collect(Collectors.toList());
			// A null list, an empty list or only blank terms all mean no search.
			if (nonBlankNames.isEmpty()) { // no non-blank search terms, return as-is
				return fetched;
			}

			// With type nodes present, each one's children are loaded, and so searched by its own
			// loadChildren, to find which ones end up empty.
			if (fetched.stream().anyMatch(t-> t instanceof TableTypeNode)) {
				/* Exclude type nodes that have no children left after searching.
				 */
				final List emptyTypeNodes = new ArrayList<>();
				// Expanding our potential empty type nodes here.
				for (LazyTreeNode n : fetched) {
					// Without a live connection no children are loaded and the node is kept.
					if ((Boolean)model.connector.connectionFuture().getNow(false)) {
						List children = null;
						try {
							children = (List)n.loadChildren().get();
						} catch (InterruptedException | ExecutionException e) {
							// A type node whose load fails or is interrupted is kept, not dropped.
							continue;
						}
						if (children == null || children.isEmpty()) {
							emptyTypeNodes.add(n);
						}
					}
				}

				return fetched.stream().filter(t-> t instanceof TableTypeNode ? !emptyTypeNodes.contains(t) : true).collect(Collectors.toList());
			} else {
				// filter on the table level. 
				final List<TableNode> filterTableNodes;    // the table nodes to be filtered by the Fuzzy Index

				// Without type nodes, fetched is a list of table nodes: populate the fuzzy index and search it
				filterTableNodes = fetched.stream()
						.filter(TableNode.class::isInstance)
						.map(TableNode.class::cast).collect(Collectors.toList());

				// The index maps each table node to its column names, and the search returns the
				// matching nodes.
				final Map m = new HashMap<>();
				for (TableNode n : filterTableNodes) {
					m.put(n, n.table.getColumnNames());
				}
				final Ranker filter = new FuzzyIndex();
				filter.load(m.entrySet());
				final HashSet nameFetched = new HashSet<>(filter.search(nonBlankNames));// all tables matching the search terms
				// The contains test relies on TableNode equality, which compares the wrapped
				// tables.
				return fetched.stream().filter(t -> t instanceof TableNode ? nameFetched.contains(t) : true).collect(Collectors.toList());   // table nodes will be filtered, whilst all others just pass through
			}
		});
	}

	/**
	 * Enumerates nodes for all tables underneath.
	 */
	protected abstract List fetchTables(DatabaseConnector connector);

	@Override
	public boolean hasChildren() {
		// Before the fetch finishes this returns true so the node can still be expanded; a failed
		// fetch reports no children.
		if (pendingTables != null && pendingTables.isDone()) {
			try {
				return !((List)pendingTables.get()).isEmpty();
			} catch (InterruptedException | ExecutionException e) {
				return false;
			}
		}
		return true;
	}
}

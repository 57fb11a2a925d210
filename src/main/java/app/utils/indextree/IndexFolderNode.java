/*
 * Lists a collection's indexes as a folder in the tree and labels it with how many it holds.
 * loadChildren empties the child list, asks the connection for the index names and wraps each name
 * in an ItemNode with this folder as parent. getName reads the current child count to build the
 * label. The list-changing and counting methods are synchronized on the folder, so a load and a
 * label read lock the same object.
 */
package app.utils.indextree;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import app.utils.connman.Connection2;

public class IndexFolderNode extends CollectionFolderNode {
	private final List children = new ArrayList();
	private final CollectionTreeNode index;

	public IndexFolderNode(CollectionTreeNode index) {
		this.index = index;
	}

	@Override
	public SelectableItem getParentItem() {
		return index;
	}

	@Override
	public String getName() {
		String title = "Indexes";
		if (Boolean.TRUE.equals(index.isTimeSeries())
				|| index.getName().startsWith("system.buckets.")) {
			if (getChildCount() == 0) {
				title += " (0)";
				return title;
			}
		}
		return getChildCount() > 0 ? title + " (" + getChildCount() + ")" : title + " (...)";
	}

	@Override
	public DatabaseNode getCollectionInfo() {
		return index.getCollectionInfo();
	}

	/**
	 * Clears first, so when there is no connection or no name list the folder stays empty rather
	 * than keeping old entries.
	 */
	public void loadChildren() {
		clear();
		Connection2 folder = getConnection();
		if (folder == null) {
			return;
		}
		List ids = folder.listIndexNames(index.getDatabase(), index.getName(), isFiltered());
		if (ids == null) {
			return;
		}
		// Each name becomes an ItemNode built with this folder as its parent. Names are added in
		// the order the connection returns them.
		for (Iterator iterator = ids.iterator(); iterator.hasNext();) {
			String id = (String) iterator.next();
			new ItemNode(new IndexSummary(id), this);
		}
	}

	public boolean isFiltered() {
		return index.isFiltered();
	}

	public CollectionTreeNode getIndex() {
		return index;
	}

	/** The collection whose indexes this folder lists. */
	public CollectionTreeNode getCollection() {
		return getIndex();
	}

	public List getChildren() {
		return children;
	}

	public synchronized void addChild(ItemNode fieldNode) {
		children.add(fieldNode);
	}

	/**
	 * Adds a child labelled "Loading..." and marked as loading. It holds the folder's lock while
	 * doing so.
	 */
	public synchronized void addLoadingPlaceholder() {
		new ItemNode(new IndexSummary("Loading..."), this).setLoading(true);
	}

	public synchronized void removeChild(ItemNode root) {
		children.remove(root);
	}

	public synchronized int getChildCount() {
		return children.size();
	}

	public synchronized void clear() {
		children.clear();
	}
}

/*
 * Builds the child nodes shown under a connection root and keeps a reference to each kind it
 * creates. refresh rebuilds the shared children list while holding its lock: with no context it
 * adds every kind, otherwise only the kind that matches the context given at construction, and
 * then it refreshes each new child. The getters, findNode and hasChildren read those references,
 * so they return null until refresh has run.
 */
package app.explorer.tree;

import java.util.function.Consumer;

import app.resource.ConnectionContext;
import app.utils.FeatureFlags;

public abstract class ConnectionRoot extends NamedTreeNode {
	private MongoConnectionNode mongoNode;
	private SqlConnectionNode sqlNode;
	private TaskFolder taskFolder;
	private BookmarkRoot bookmarkRoot;

	// optional context; when null, all node kinds are shown
	private final ConnectionContext context;

	public ConnectionRoot(String name, ConnectionContext context) {
		super(name);
		this.context = context;
	}

	@Override
	public void refresh() {
		// With no context, the Mongo, SQL and bookmark nodes are always added in that order. The
		// task folder goes between SQL and bookmarks only when the shareable-tasks flag is on.
		if (context == null) {
			// all connections
			synchronized (children) {
				// Clearing first makes each refresh replace the previous child nodes instead of
				// appending duplicates.
				children.clear();
				children.add(mongoNode = new MongoConnectionNode(this));
				children.add(sqlNode = new SqlConnectionNode(this));
				if (FeatureFlags.SHAREABLE_TASKS.isEnabled()) {
					children.add(taskFolder = new TaskFolder(this));
				}
				children.add(bookmarkRoot = new BookmarkRoot(this));
				children.forEach((Consumer<TreeNode>) TreeNode::refresh);
			}
			return;
		}

		synchronized (children) {
			children.clear();
			// With a context only the node for that one kind is built, and any other context value
			// leaves the list empty.
			switch (context) {
				case MONGODB_CONNECTION -> children.add(mongoNode = new MongoConnectionNode(this));
				case SQL_CONNECTION -> children.add(sqlNode = new SqlConnectionNode(this));
				case BOOKMARK -> children.add(bookmarkRoot = new BookmarkRoot(this));
				case TASK -> children.add(taskFolder = new TaskFolder(this));
				default -> {}
			}
			children.forEach((Consumer<TreeNode>) TreeNode::refresh);
		}
	}

	public MongoConnectionNode getMongoConnectionNode() {
		return mongoNode;
	}

	public SqlConnectionNode getSqlConnectionNode() {
		return sqlNode;
	}

	public TaskFolder getTaskFolder() {
		return taskFolder;
	}

	public BookmarkRoot getBookmarkRoot() {
		return bookmarkRoot;
	}

	public ConnectionSubtree getActiveNode() {
		return findNode(context);
	}

	/**
	 * Maps a context to the stored node of the same kind. A null context or an unmatched value
	 * gives null.
	 */
	public ConnectionSubtree findNode(ConnectionContext context) {
		if (context == null) {
			return null;
		}
		return switch (context) {
			case MONGODB_CONNECTION -> getMongoConnectionNode();
			case SQL_CONNECTION -> getSqlConnectionNode();
			case BOOKMARK -> getBookmarkRoot();
			case TASK -> getTaskFolder();
			default -> null;
		};
	}

	@Override
	public boolean hasChildren() {
		// Before the first refresh the matching node is null, so no children are reported.
		if (context != null) {
			ConnectionSubtree node = findNode(context);
			return node != null && node.hasChildren();
		}
		// Without a context the root always reports children, even before the first refresh.
		return true;
	}
}

package app.explorer.tree;

import java.util.Objects;
import java.util.concurrent.CompletableFuture;

import sharing.invitations.FolderResource;
import t3.veltavio.connection.SqlConnection;

/**
 * A folder node in the document tree.
 */
public class FolderNode extends ConnectionRow implements Visitable {

	/**
	 * Initializes a new instance of the FolderNode class.
	 *
	 * @param r The resource
	 */
	public FolderNode(FolderResource r, TreeNode parent) {
		super(r, parent);
	}

	/**
	 * Initializes a new instance of the FolderNode class.
	 *
	 * @param resourceName The resource name
	 */
	public FolderNode(String resourceName, TreeNode parent) {
		super(resourceName, parent);
	}

	/**
	 * Asynchronously loads the connection. Falls back to an empty SQL connection
	 * if none was loaded.
	 * @return  the connection
	 */
	@Override
	public CompletableFuture loadConnection() {

		// A null result becomes a new SqlConnection. A future that fails is passed on unchanged,
		// because thenApply does not run for it.
		return super.loadConnection()
				.thenApply(connection -> Objects.requireNonNullElseGet(connection, SqlConnection::new));
	}

	/**
	 * @return whether the connection's settings are loaded (then they tell whether it has a
	 * password)
	 */
	public boolean hasConnection() {
		FolderResource r = getResource();
		return r != null && r.getDetails() != null;
	}

	/**
	 * @return the id of the connection's resource, under which its password is saved
	 */
	public String getFolderId() {
		return getKey();
	}

	@Override
	public void accept(NodeVisitor visitor) {
		visitor.visit(this);
	}
}

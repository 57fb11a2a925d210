package t3.utils.export.sql;

import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.function.Supplier;

import app.veltavio.SqlFormat;
import t3.veltavio.model.Connection;
import t3.utils.gui.icons.IconKey;
import t3.utils.gui.icons.IconManager;

/**
 * Builds the nodes of a SQL table tree for a connection.
 */
public class TableTreeModel {
	/**
	 * The suppliers look the icons up on each call rather than holding them.
	 */
	static final Supplier databaseIcon = () -> IconManager.getIcon(IconKey.Database);

	static final Supplier layeredIcon = () -> IconManager.getIcon(IconKey.Layered);
	
	static final Supplier openConnectionsFolderIcon = () -> IconManager.getIcon(IconKey.OpenConnectionsTreeFolder);
	static final Supplier tableIcon = () -> IconManager.getIcon(IconKey.Table);

	/** The connection. */
	private final Connection connection;

	/** The connector. */
	final DatabaseConnector connector;

	/**
	 * The selected collection/table names.
	 */
	List selectedNames;

	/**
	 * The filter
	 */
	TableFilter filter = TableFilter.ALL;

	/**
	 * Constructor.
	 */
	public TableTreeModel(Connection connection) {
		this.connection = connection;
		this.connector = new DatabaseConnector(connection);
	}

	/**
	 * Sets the names to search for in the tree.
	 *
	 * @param selectedNames the search terms
	 */
	public void setSelectedNames(List selectedNames) {
		this.selectedNames = selectedNames;
	}

	/**
	 * Sets the table filter.
	 *
	 * @param filter the filter
	 */
	public void setFilter(TableFilter filter) {
		this.filter = filter;
	}


	/**
	 * @return the connection future
	 */
	public CompletableFuture connectionFuture() {
		return connector.connectionFuture();
	}

	/**
	 * Closes the tree's connection to the server, once the tree is no longer shown.
	 */
	public void close() {
		connector.close();
	}

	/**
	 * Return the root node.
	 */
	public BaseNode createRootNode() {
		SqlFormat format;

		format = connection.getMetaData().getFormat();
		if (format.isMySQL()) {
			return new MySqlNode(this);
		} else if (format.isPostgres()) {
			return new StandardSqlNode(this);
		} else if (format.isOracle()) {
			return new StandardSqlNode(this);
		} else if (format.isMSSQL()) {
			return new SqlServerNode(this);
		} else if (format.isDB2()) {
			return new StandardSqlNode(this);
		} else if (format.isSybase()) {
			return new SqlServerNode(this);
		}
		// Any other format is not supported and throws.
		throw new UnsupportedOperationException();
	}
}

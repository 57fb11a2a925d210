package t3.utils.export.sql;

import java.util.List;
import java.util.stream.Collectors;

import org.eclipse.swt.graphics.Image;

/**
 * The root of a SQL Server or Sybase table tree: the tables of the connection's database and current schema, by table type.
 */
class SqlServerNode extends AbstractSqlNode {

	SqlServerNode(TableTreeModel model) {
		super(model);
	}

	@Override
	public String getText() {
		return model.connector.getConnection().getMetaData().getName();
	}

	@Override
	public Image getImage() {
		return (Image) TableTreeModel.databaseIcon.get();
	}

	/**
	 * One folder per table type the server knows.
	 */
	@Override
	protected List fetchTables(DatabaseConnector connector) {
		// Narrowed by both the current catalog and the current schema. Either may be null when the
		// server gives none, and then it matches any.
		final String catalog = connector.getCatalog();
		final String schema = connector.getSchema();
		return connector.getTableTypes().stream()
				.map(type -> new TableTypeNode(model, catalog, schema, type))
				.collect(Collectors.toList());
	}
}

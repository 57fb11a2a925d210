package t3.utils.export.sql;

import java.util.List;
import java.util.stream.Collectors;

import org.eclipse.swt.graphics.Image;

/**
 * The root of a table tree on a server whose databases hold schemas (PostgreSQL, Oracle, DB2): the tables of the connection's current schema, by table type.
 */
class StandardSqlNode extends AbstractSqlNode {

	StandardSqlNode(TableTreeModel model) {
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
		// A null catalog matches any, so only the current schema narrows the tables. A null schema
		// lists the tables of all schemas.
		final String catalog = null;
		final String schema = connector.getSchema();
		return connector.getTableTypes().stream()
				.map(type -> new TableTypeNode(model, catalog, schema, type))
				.collect(Collectors.toList());
	}
}

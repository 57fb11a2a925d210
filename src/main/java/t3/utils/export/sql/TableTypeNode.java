/*
 * Folder node for one table type within a catalog and schema, labelled with that type. The
 * inherited lazy loading calls fetchTables, which wraps each table the connector returns in a
 * TableNode.
 */
package t3.utils.export.sql;

import java.util.List;
import java.util.stream.Collectors;

import org.eclipse.swt.graphics.Image;

class TableTypeNode extends AbstractSqlNode {
	private final String catalog, schema;
	final String tableType;
	final TableTreeModel model;

	public TableTypeNode(TableTreeModel model, String catalog, String schema, String tableType) {
		super(model);
		this.model = model;
		this.catalog = catalog;
		this.schema = schema;
		this.tableType = tableType;
	}

	@Override
	public String getText() {
		return tableType;
	}

	@Override
	public List fetchTables(DatabaseConnector connector) {
		// The inherited loadChildren calls this once per node, possibly on a background thread,
		// and then applies the type filter and search.
		return connector
				.getTables(catalog, schema, tableType)
				.stream()
				.map(t->new TableNode(model, t))
				.collect(Collectors.toList());
	}

	@Override
	public Image getImage() {
		return (Image) TableTreeModel.openConnectionsFolderIcon.get();
	}
}

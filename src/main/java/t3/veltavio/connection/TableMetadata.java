package t3.veltavio.connection;

import java.util.List;

import t3.veltavio.column.ColumnMetadata;
import t3.veltavio.model.ColumnMetadataIndex;

/**
 * A table on a SQL server with the metadata of its columns, as the server lists them.
 */
public class TableMetadata {

    private final String catalog;
    private final String schema;
    private final String name;
    private final List<ColumnMetadata> columns;

    public TableMetadata(String catalog, String schema, String name, List<ColumnMetadata> columns) {
        this.catalog = catalog;
        this.schema = schema;
        this.name = name;
        this.columns = columns;
    }

    public String getCatalog() {
        return catalog;
    }

    public String getSchema() {
        return schema;
    }

    public String getName() {
        return name;
    }

    public List<ColumnMetadata> getColumns() {
        return columns;
    }

    public ColumnMetadataIndex toColumnIndex() {
        return new ColumnMetadataIndex(columns);
    }
}

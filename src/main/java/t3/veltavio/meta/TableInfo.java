package t3.veltavio.meta;

/**
 * A table listed by a SQL server's metadata: its catalog, schema and name.
 */
public class TableInfo {

    private final String catalog;
    private final String schema;
    private final String name;

    /**
     * Values are stored as given. None is checked for null.
     */
    public TableInfo(String catalog, String schema, String name) {
        this.catalog = catalog;
        this.schema = schema;
        this.name = name;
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
}

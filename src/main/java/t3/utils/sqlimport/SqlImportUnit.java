package t3.utils.sqlimport;

import t3.utils.export.InsertionMode;

/**
 * One unit of a SQL to MongoDB migration: a table of the SQL server and the collection its rows
 * are written to, in the given insertion mode.
 */
public class SqlImportUnit {

    private final String schema;
    private final String table;
    private final String databaseName;
    private final String collectionName;
    /**
     * Defaults: ABORT insertion mode, picked by the user.
     */
    private InsertionMode importMode = InsertionMode.ABORT;
    private SqlImportOrigin origin = SqlImportOrigin.USER;
    /**
     * Null until the mapping editor sets one; then the model's root table wins over the names
     * given here.
     */
    private t3.utils.dataset.Model model;
    private t3.veltavio.options.ExportOptions options = new t3.veltavio.options.ExportOptions();

    public SqlImportUnit(String schema, String table, String databaseName, String collectionName) {
        this.schema = schema;
        this.table = table;
        this.databaseName = databaseName;
        this.collectionName = collectionName;
    }

    /**
     * @return The schema of the table the unit imports: its model's root table, once the mapping
     *         editor has one
     */
    public String getSchema() {
        // Falls back to the constructor's schema when there is no model or its root is not a
        // table.
        return root() == null ? schema : root().getSchema();
    }

    public String getTable() {
        return root() == null ? table : root().getTableName();
    }

    /**
     * Null when there is no model or its root dataset is not a TableDataset.
     */
    private t3.utils.dataset.TableDataset root() {
        return model != null && model.getRootDataset() instanceof t3.utils.dataset.TableDataset
                ? (t3.utils.dataset.TableDataset) model.getRootDataset() : null;
    }

    /**
     * Database and collection always come from the constructor; the model never changes them.
     */
    public String getDatabaseName() {
        return databaseName;
    }

    public String getCollectionName() {
        return collectionName;
    }

    public InsertionMode getImportMode() {
        return importMode;
    }

    public void setImportMode(InsertionMode importMode) {
        this.importMode = importMode;
    }

    /**
     * @return The mapping of the table's rows (and the tables joined to it) to documents, as the
     *         mapping editor made it; null to copy each row as it is
     */
    public t3.utils.dataset.Model getModel() {
        return model;
    }

    public void setModel(t3.utils.dataset.Model model) {
        this.model = model;
    }

    /**
     * @return How the mapping's import treats SQL NULLs and values that fail to convert
     */
    public t3.veltavio.options.ExportOptions getOptions() {
        return options;
    }

    public SqlImportOrigin getOrigin() {
        return origin;
    }

    public void setOrigin(SqlImportOrigin origin) {
        this.origin = origin;
    }

    /**
     * @return The table as the user sees it, e.g. "public.orders"
     */
    public String getSourceDisplayName() {
        // With no schema, or an empty one, just the table: "orders".
        return getSchema() == null || getSchema().isEmpty() ? getTable() : getSchema() + "." + getTable();
    }
}

package t3.utils.dataset;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

/**
 * A dataset that reads a whole table, named in the model by its own (unique) name.
 */
public class TableDataset extends Dataset {

    private final String catalog;
    private final String schema;
    private final String table;

    public TableDataset(String name, String catalog, String schema, String table) {
        super(name);
        this.catalog = catalog;
        this.schema = schema;
        this.table = table;
    }

    public String getCatalog() {
        return catalog;
    }

    public String getSchema() {
        return schema;
    }

    public app.veltavio.TableRef getTable() {
        return new app.veltavio.TableRef(catalog, schema, table);
    }

    public String getTableName() {
        return table;
    }

    public app.veltavio.QualifiedTableName getQualifiedTable() {
        return new app.veltavio.QualifiedTableName(catalog, schema, table);
    }

    /**
     * @return The table's name, qualified by its catalog and schema where they are set
     */
    public String getTitle() {
        // Null or empty parts are skipped: catalog "db", no schema and table "orders" give
        // "db.orders".
        StringBuilder title = new StringBuilder();
        for (String part : new String[] { catalog, schema }) {
            if (part != null && !part.isEmpty()) {
                title.append(part).append('.');
            }
        }
        return title.append(table).toString();
    }

    @Override
    Map toMap() {
        Map map = new HashMap();
        map.put(TYPE_KEY, FULL_TABLE);
        map.put("name", getName());
        map.put("catalog", catalog);
        map.put("schema", schema);
        map.put("table", table);
        return map;
    }

    static TableDataset fromMap(Map map) {
        // The keys must be the ones toMap writes.
        return new TableDataset((String) map.get("name"), (String) map.get("catalog"), (String) map.get("schema"),
                (String) map.get("table"));
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof TableDataset)) {
            return false;
        }
        TableDataset other = (TableDataset) o;
        // The dataset's name is part of equality, so two datasets reading the same table differ
        // when their names differ.
        return Objects.equals(getName(), other.getName()) && Objects.equals(catalog, other.catalog)
                && Objects.equals(schema, other.schema) && Objects.equals(table, other.table);
    }

    @Override
    public int hashCode() {
        return Objects.hash(getName(), catalog, schema, table);
    }
}

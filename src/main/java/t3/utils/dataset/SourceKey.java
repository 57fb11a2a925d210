package t3.utils.dataset;

import java.util.Locale;
import java.util.Objects;

import t3.veltavio.meta.TableInfo;

/**
 * The SQL table that a property of a JSON model comes from, as the model's lineage names it: its
 * container (the schema, or the database on servers without schemas) and its name. Names compare
 * without regard to case, as SQL servers do.
 */
class SourceKey {

    /** The key of a property that names no table. */
    static final SourceKey EMPTY = new SourceKey(null, null);

    private final String container;
    private final String entityName;

    SourceKey(String container, String entityName) {
        this.container = container;
        this.entityName = entityName;
    }

    /**
     * The key of the table that a dataset reads.
     */
    SourceKey(TableDataset dataset) {
        this(containerOf(dataset.getCatalog(), dataset.getSchema()), dataset.getTableName());
    }

    boolean isEmpty() {
        // A key with a container but no table name is still empty.
        return entityName == null || entityName.isEmpty();
    }

    String getContainer() {
        return container;
    }

    String getEntityName() {
        return entityName;
    }

    /**
     * @return Whether the table is the one this key names (any container when the key names none)
     */
    boolean matches(TableInfo table) {
        return matches(table.getCatalog(), table.getSchema(), table.getName());
    }

    /**
     * @return Whether the dataset reads the table this key names
     */
    boolean matches(TableDataset dataset) {
        return matches(dataset.getCatalog(), dataset.getSchema(), dataset.getTableName());
    }

    private boolean matches(String catalog, String schema, String table) {
        // An empty key matches no table at all, rather than every table.
        if (isEmpty() || !entityName.equalsIgnoreCase(table)) {
            return false;
        }
        // A null or empty container matches any container. Otherwise the container may equal
        // either the schema or the catalog: key ("Sales", "Orders") matches catalog "sales", no
        // schema, table "ORDERS".
        return container == null || container.isEmpty() || container.equalsIgnoreCase(schema)
                || container.equalsIgnoreCase(catalog);
    }

    private static String containerOf(String catalog, String schema) {
        // The schema wins when set; the catalog stands in only when the schema is null or empty.
        return schema != null && !schema.isEmpty() ? schema : catalog;
    }

    private static String lower(String s) {
        return s == null ? null : s.toLowerCase(Locale.ROOT);
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof SourceKey)) {
            return false;
        }
        SourceKey other = (SourceKey) o;
        // hashCode lowers the same way, so keys differing only in case are equal and hash alike.
        // Here a null and an empty container differ, though matches treats both as any container.
        return Objects.equals(lower(container), lower(other.container))
                && Objects.equals(lower(entityName), lower(other.entityName));
    }

    @Override
    public int hashCode() {
        return Objects.hash(lower(container), lower(entityName));
    }
}

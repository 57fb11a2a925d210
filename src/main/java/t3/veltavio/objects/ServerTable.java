package t3.veltavio.objects;

import java.util.Objects;
import java.util.stream.Collectors;
import java.util.stream.Stream;

/**
 * A table of a SQL server, by its schema (null where the server has none) and name, as a table
 * chooser lists it.
 */
public class ServerTable {

    private final String schemaName;
    private final String tableName;

    public ServerTable(String schemaName, String tableName) {
        this.schemaName = schemaName;
        this.tableName = tableName;
    }

    public String getSchemaName() {
        return schemaName;
    }

    public String getTableName() {
        return tableName;
    }

    /**
     * The qualified name, e.g. "public.orders"; just the table name without a schema.
     */
    public String getName() {
        return Stream.of(schemaName, tableName).filter(Objects::nonNull).collect(Collectors.joining("."));
    }

    @Override
    public String toString() {
        return getName();
    }
}

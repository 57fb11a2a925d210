/*
 * Helpers around SQL table metadata. It holds two fixed lists of field types and looks up exactly
 * one table's metadata or a table's column list. It also maps a column's SQL type to a document
 * FieldType, limited to an allowed list, and joins paths and names with dots. All members are
 * static, and the only state is the two lists fixed at class initialisation.
 */
package app.veltavio;

import com.google.common.collect.Lists;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;
import org.pmw.tinylog.Logger;

import t3.veltavio.column.ColumnMetadata;
import t3.veltavio.column.ColumnType;
import t3.veltavio.connection.MetadataResultSet;
import t3.veltavio.connection.MetadataSource;
import t3.veltavio.connection.TableMetadata;
import app.utils.document.FieldType;

public class TableMetadataUtils {
    /**
     * Holds fourteen entries: UNDEFINED first, then the thirteen other types sorted by
     * description.
     */
    public static final List ALL_FIELD_TYPES;
    /**
     * Holds eleven entries: UNDEFINED first, then the ten scalar types sorted by description,
     * leaving out ARRAY, OBJECT and NULL.
     */
    public static final List SCALAR_FIELD_TYPES;

    static {
        List<FieldType> allTypes = Lists.newArrayList(new FieldType[]{FieldType.STRING, FieldType.NUMBER, FieldType.NUMBER_INT, FieldType.NUMBER_LONG, FieldType.NUMBER_DECIMAL, FieldType.BOOLEAN, FieldType.DATE, FieldType.BINARY, FieldType.REGEX, FieldType.OBJECT_ID, FieldType.ARRAY, FieldType.OBJECT, FieldType.NULL});
        List<FieldType> scalarTypes = Lists.newArrayList(new FieldType[]{FieldType.STRING, FieldType.NUMBER, FieldType.NUMBER_INT, FieldType.NUMBER_LONG, FieldType.NUMBER_DECIMAL, FieldType.BOOLEAN, FieldType.DATE, FieldType.BINARY, FieldType.REGEX, FieldType.OBJECT_ID});
        allTypes.sort(Comparator.comparing(FieldType::getDescription));
        scalarTypes.sort(Comparator.comparing(FieldType::getDescription));
        // Prepended after sorting, so UNDEFINED stays first whatever its description would sort
        // to.
        allTypes.add(0, FieldType.UNDEFINED);
        scalarTypes.add(0, FieldType.UNDEFINED);
        ALL_FIELD_TYPES = Collections.unmodifiableList(allTypes);
        SCALAR_FIELD_TYPES = Collections.unmodifiableList(scalarTypes);
    }

    public static TableMetadata getColumnMetadataForField(MetadataSource reader, QualifiedTableName table) throws SqlExecutionException {
        return getSingleColumnMetadata(reader, table.getCatalog(), table.getSchema(), table.getName());
    }

    public static TableMetadata getSingleColumnMetadata(MetadataSource reader, String catalog, String schema, String name) throws SqlExecutionException {
        List<TableMetadata> metadataList = reader.findColumns(catalog, schema, name, null);
        // Zero matches and several matches both fail. The message names the requested path, e.g.
        // "dbo.orders" with a null catalog, and lists each match's path when there were any.
        if (metadataList.size() != 1) {
            String tablePath = joinNameParts(catalog, schema, name);
            List<String> foundColumns = metadataList.stream().map(column -> joinNameParts(column.getCatalog(), column.getSchema(), column.getName())).collect(Collectors.toList());
            throw new SqlExecutionException("Error when trying to read metadata for table " + tablePath + ". Expected one result but got " + metadataList
                    .size() + "." + ((!metadataList
                    .isEmpty()) ? (" The results are: " + StringUtils.join(foundColumns, ", ") + ".") : ""));
        }
        return metadataList.get(0);
    }

    public static List listTableColumns(MetadataSource reader, String table) {
        // Try-with-resources closes the result set even when fetchAll throws.
        try (MetadataResultSet columns = reader.openColumns(table)) {
            return columns.fetchAll();
        }
    }

    public static FieldType resolveFieldType(ColumnMetadata columnMetadata, List<FieldType> useableFieldTypes) {
        FieldType type;
        if (columnMetadata == null) {
            // A missing column resolves to UNDEFINED, as does a mapped type absent from
            // useableFieldTypes: an INT32 column checked against a list lacking NUMBER_INT gives
            // UNDEFINED.
            type = FieldType.UNDEFINED;
        } else {
            type = toFieldType(columnMetadata);
            if (!useableFieldTypes.contains(type)) {
                type = FieldType.UNDEFINED;
            }
        }
        return type;
    }

    private static FieldType toFieldType(ColumnMetadata column) {
        ColumnType columnType = column.getType();
        switch (columnType) {
            case STRING:
                return FieldType.STRING;
            case BYTES:
                return FieldType.BINARY;
            case TIMESTAMP:
                return FieldType.DATE;
            case BOOL:
                return FieldType.BOOLEAN;
            case JSON:
                // JSON columns never get a concrete type, so resolveFieldType returns UNDEFINED
                // for them whatever list it is given.
                return FieldType.UNDEFINED;
            case DOUBLE:
                return FieldType.NUMBER;
            case INT32:
                return FieldType.NUMBER_INT;
            case INT64:
                return FieldType.NUMBER_LONG;
            case DECIMAL:
                return FieldType.NUMBER_DECIMAL;
        }
        // Column types without a case are logged and default to STRING.
        Logger.error("Unhandled target type: " + columnType);
        return FieldType.STRING;
    }


    public static String joinPath(String field1, String field2) {
        // A null side is dropped: ("a", null) gives "a", ("a", "b") gives "a.b", and two nulls
        // give null. Empty strings are not treated as null, so ("", "b") gives ".b".
        if (field1 == null && field2 == null) {
            return null;
        }
        if (field2 == null) {
            return field1;
        }
        if (field1 == null) {
            return field2;
        }
        return field1 + "." + field2;
    }

    private static String joinNameParts(String catalog, String schema, String name) {
        // Drops null parts before joining with dots, so (null, "dbo", "orders") gives
        // "dbo.orders".
        return Lists.newArrayList(new String[]{catalog, schema, name})
                .stream()
                .filter(Objects::nonNull)
                .collect(Collectors.joining("."));
    }
}

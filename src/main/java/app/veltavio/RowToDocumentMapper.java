/*
 * Maps one SQL result row to a document by following a list of field specs. Each spec's path is
 * looked up among the row's column names, and its value is converted by a converter chosen from
 * the spec's target type; the resulting fields go to DocumentBuilder. Conversion failures go to
 * the options' bad-field handler and nested columns to its nested-field handler. Paths with no
 * matching column are gathered and reported together.
 */
package app.veltavio;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.pmw.tinylog.Logger;

import t3.veltavio.column.ColumnInfo;
import t3.veltavio.column.SqlRow;
import t3.veltavio.connection.DatabaseConnection;
import t3.veltavio.options.PathFieldSpec;
import app.utils.document.Document2;
import t3.utils.document.DocumentBuilder;
import app.utils.document.DocumentField;
import app.utils.document.FieldType;
import t3.utils.export.sql.DocumentException;
import t3.utils.export.sql.EmptyDocumentException;
import t3.utils.export.sql.OmitDocumentException;

/**
 * Converts a row of SQL column values into a document, converting each value to the target type of its field.
 */
public final class RowToDocumentMapper {
    /**
     * Package-visible; the mapper itself, holding this connection, is handed to each
     * RowValueReader.
     */
    final DatabaseConnection connection;

    public RowToDocumentMapper(DatabaseConnection connection) {
        this.connection = connection;
    }

    public Document2 convertRows(SqlRow sqlRow, RowMappingOptions rowMappingOptions, List<PathFieldSpec> columns) throws OmitDocumentException, EmptyDocumentException, DocumentException {
        try {
            Map<String, Integer> columnIndexMap = new HashMap<>();
            ColumnInfo[] columnMetadata = sqlRow.getColumns();
            for (int i = 0; i < columnMetadata.length; i++) {
                // Maps each name to its index; if two columns share a name, the later index wins.
                columnIndexMap.put(sqlRow.getColumnName(i), Integer.valueOf(i));
            }
            List<DocumentField> fieldData = new ArrayList<>(columnMetadata.length);
            List<String> unavailableColumns = new ArrayList<>();
            for (PathFieldSpec fieldInfo : columns) {
                if (!columnIndexMap.containsKey(fieldInfo.getPath())) {
                    unavailableColumns.add(fieldInfo.getPath());
                    continue;
                }
                int colIdx = columnIndexMap.get(fieldInfo.getPath()).intValue();
                // Columns whose metadata entry is null are skipped silently and produce no field.
                if (columnMetadata[colIdx] == null) {
                    continue;
                }
                ColumnInfo columnSub = columnMetadata[colIdx];
                String colLabel = sqlRow.getColumnName(colIdx);
                if (columnMetadata[colIdx].isNested()) {
                    // Nested columns skip value conversion, and the handler may add any number of
                    // fields through fieldData::add.
                    rowMappingOptions.getNestedFieldHandler().process(fieldInfo, fieldData::add);
                    continue;
                }
                try {
                    Object value = convertValue(columnSub, fieldInfo.getType());
                    DocumentField documentField = new DocumentField(fieldInfo.getName(), fieldInfo.getType(), value);
                    fieldData.add(documentField);
                } catch (Exception ex) {
                    rowMappingOptions.getBadFieldHandler().handleBadField(fieldData::add, fieldInfo, colLabel, ex);
                }
            }
            if (!unavailableColumns.isEmpty()) {
                // Thrown only after every spec is processed, so a single message lists all missing
                // paths, e.g. "a, b".
                throw new RuntimeException("The following columns are unavailable: " + String.join(", ", unavailableColumns));
            }
            return new DocumentBuilder(rowMappingOptions).build(fieldData);
        } catch (Exception e) {
            Logger.warn(e);
            // Logged, then rethrown unchanged, so callers see the original exception type.
            throw e;
        }
    }

    private Object convertValue(ColumnInfo columnValue, FieldType targetType) {
        ColumnValueConverter converter = ColumnValueConverter.forType(targetType);
        // Dispatches on the column's own type through visit, pairing it with the converter for the
        // field's target type.
        return columnValue.getType().visit(new RowValueReader(this, converter, columnValue));
    }
}

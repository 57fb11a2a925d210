package t3.utils.export.sqlimport;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.apache.commons.lang3.StringUtils;

import app.eldanex.gui.datamasking.datamaskinggui.datamaskingtab.DataMaskUnit;
import app.eldanex.gui.datamasking.datamaskinggui.datamaskingtab.DataMaskingJob;
import t3.veltavio.options.PathFieldSpec;

/**
 * The settings of a SQL table import: the SQL connection and table read, the MongoDB database and
 * collection written, the column mapping and the data masking of the documents.
 */
class SqlImportOptions {

    /**
     * Whether the columns are mapped one by one (names, types, which columns); off, every column is
     * imported under its own name with its type detected from the data.
     */
    static class ColumnOptions {
        private boolean enabled;

        boolean isEnabled() {
            return enabled;
        }

        void setEnabled(boolean enabled) {
            this.enabled = enabled;
        }
    }

    /**
     * The masking applied to the imported documents.
     */
    static class MaskingOptions {
        private final DataMaskUnit maskUnit = DataMaskUnit.create(new DataMaskingJob(), "", "");

        DataMaskUnit getMaskUnit() {
            return maskUnit;
        }
    }

    private final ColumnOptions importOptions = new ColumnOptions();
    private final MaskingOptions maskingOptions = new MaskingOptions();
    private UUID sourceConnectionId;
    private String sourceSchemaName;
    private String sourceTableName;
    private String targetDatabaseName;
    private String targetCollectionName;
    private List<PathFieldSpec> columns = new ArrayList<>();

    ColumnOptions getImportOptions() {
        return importOptions;
    }

    MaskingOptions getMaskingOptions() {
        return maskingOptions;
    }

    UUID getSourceConnectionId() {
        return sourceConnectionId;
    }

    void setSourceConnectionId(UUID sourceConnectionId) {
        this.sourceConnectionId = sourceConnectionId;
    }

    String getSourceSchemaName() {
        return sourceSchemaName;
    }

    String getSourceTableName() {
        return sourceTableName;
    }

    void setSourceTable(String schemaName, String tableName) {
        this.sourceSchemaName = schemaName;
        this.sourceTableName = tableName;
    }

    /**
     * The source table as the user sees it, e.g. "public.orders"; null while no table is chosen.
     */
    String getSourceName() {
        if (StringUtils.isBlank(sourceTableName)) {
            return null;
        }
        return sourceSchemaName == null ? sourceTableName : sourceSchemaName + "." + sourceTableName;
    }

    String getTargetDatabaseName() {
        return targetDatabaseName;
    }

    String getTargetCollectionName() {
        return targetCollectionName;
    }

    /**
     * Blank names count as unset.
     */
    void setTarget(String databaseName, String collectionName) {
        this.targetDatabaseName = StringUtils.trimToNull(databaseName);
        this.targetCollectionName = StringUtils.trimToNull(collectionName);
    }

    /**
     * The columns imported, with their field names and types, when they are mapped one by one.
     */
    List<PathFieldSpec> getColumns() {
        return columns;
    }

    void setColumns(List<PathFieldSpec> columns) {
        this.columns = columns;
    }
}

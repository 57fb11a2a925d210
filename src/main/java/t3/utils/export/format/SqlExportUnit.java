/*
 * Export unit for SQL output. It keeps SqlExportOptions, persisted under "sqlOptions" beside the
 * base map. Its query spec is built from the source's node name, label and collection name
 * together with those options. The file extension is always ".sql". equals and hashCode both
 * extend the base identity with the options, so equal units keep equal hashes.
 */
package t3.utils.export.format;

import java.util.Map;
import java.util.Objects;
import java.util.UUID;

import org.bson.Document;

import t3.utils.docexport.core.query.spec.QuerySpec;
import t3.utils.docexport.core.query.spec.SqlQuerySpec;
import t3.utils.export.config.model.enums.ExportFormat;
import t3.utils.export.formatoptions.SqlExportOptions;
import t3.utils.export.node.ExportNode;
import t3.utils.export.selection.ExportSource;

public class SqlExportUnit extends QueryExportUnit {

    /**
     * Created with defaults by the no-arg constructor, whose caller in the factory then fills in
     * the table-name key.
     */
    private SqlExportOptions sqlOptions;

    public SqlExportUnit() {
        super(ExportFormat.SQL);
        sqlOptions = new SqlExportOptions();
    }

    public SqlExportUnit(
            UUID uuid,
            ExportNode source,
            ExportSource target,
            boolean isIncrementalExecutionEnabled,
            String pyloFieldName,
            SqlExportOptions sqlOptions,
            boolean enableDataMasking) {
        super(uuid, source, target, isIncrementalExecutionEnabled, pyloFieldName, ExportFormat.SQL, enableDataMasking);
        // The given options are stored as passed; fromMap supplies those parsed from "sqlOptions".
        this.sqlOptions = sqlOptions;
    }

    public SqlExportOptions getSqlOptions() {
        return sqlOptions;
    }

    public void setSqlOptions(SqlExportOptions sqlOptions) {
        this.sqlOptions = sqlOptions;
    }

    @Override
    public QuerySpec createQuerySpec() {
        // The spec title combines node name and label, for example "orders: Conn > shop > orders";
        // the table is the collection's name unless the options name one.
        return new SqlQuerySpec(getSource().getNodeName() + ": " + getSource().getLabel(), getSource().getCollectionName(), sqlOptions);
    }

    @Override
    public String getFileExtension() {
        return ".sql";
    }

    @Override
    protected Document getUnitSpecificDetails() {
        return null;
    }

    @Override
    public Map toMap() {
        Map map = super.toMap();
        map.put("sqlOptions", sqlOptions.toMap());
        return map;
    }

    public static SqlExportUnit fromMap(UUID unitId, ExportNode source, ExportSource target,
                                        boolean isIncrementalExecutionEnabled, String pyloFieldName,
                                        Map objectMap, boolean enableDataMasking) {
        // Reads the nested map that toMap stored under "sqlOptions".
        return new SqlExportUnit(unitId, source, target, isIncrementalExecutionEnabled,
                pyloFieldName, SqlExportOptions.fromMap((Map) objectMap.get("sqlOptions")), enableDataMasking);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        if (!super.equals(o)) {
            return false;
        }
        SqlExportUnit sqlExportUnit = (SqlExportUnit) o;
        // Units that match on source, target and format still differ when their options differ.
        return Objects.equals(sqlOptions, sqlExportUnit.sqlOptions);
    }

    @Override
    public int hashCode() {
        return Objects.hash(super.hashCode(), sqlOptions);
    }
}

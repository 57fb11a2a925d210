/*
 * Creates a new export unit for a source node and a format. Each branch calls the format's no-arg
 * constructor, then setSource, which builds the mask unit and, for Excel, sets the sheet name. The
 * SQL branch also copies the source's table-name key into the options. The collection branch also
 * sets a target in the same connection and database, named after the source collection with
 * "_exported" added. A format with no branch falls out of the switch and throws.
 */
package t3.utils.export.format;

import t3.utils.export.config.model.enums.ExportFormat;
import t3.utils.export.node.ExportNode;
import t3.utils.export.selection.CollectionSelection;
import t3.utils.export.selection.ExportSource;

public class ExportUnitFactory {

    public static ExportUnit createUnit(ExportNode source, ExportFormat format) {
        switch (format) {
            case JSON:
                JsonExportFormat json = new JsonExportFormat();
                json.setSource(source);
                return json;
            case CSV:
                CsvExportFormat csv = new CsvExportFormat();
                csv.setSource(source);
                return csv;
            case EXCEL:
                ExcelExportUnit excelExportUnit = new ExcelExportUnit();
                excelExportUnit.setSource(source);
                return excelExportUnit;
            case MONGODUMP:
                MongoDumpExportFormat mongoDump = new MongoDumpExportFormat();
                mongoDump.setSource(source);
                return mongoDump;
            case SQL:
                SqlExportUnit sql = new SqlExportUnit();
                sql.setSource(source);
                // Must follow constructing the unit, because the no-arg SQL constructor creates
                // the options this writes into.
                sql.getSqlOptions().tableNameKey = source.getTableNameKey();
                return sql;
            case COLLECTION:
                DocumentsExportFormat documents = new DocumentsExportFormat();
                documents.setSource(source);
                CollectionSelection listQuery = new CollectionSelection(source.getConnectionId(), source.getDatabaseName(),
                        source.getCollectionName() + "_exported");
                ExportSource exportSource = new ExportSource(listQuery);
                documents.setTarget(exportSource);
                return documents;
        }
        // The message names the unsupported format.
        throw new IllegalStateException("Export unit creation for " + format + " undefined.");
    }

}

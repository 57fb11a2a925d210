/*
 * Picks the editor panel for an export unit by its format and passes the shared callbacks through
 * unchanged. Each case casts the unit to the type its format implies, so a unit whose class
 * disagrees with its format throws ClassCastException.
 */
package t3.utils.export.dialog;

import java.util.function.Consumer;
import java.util.function.Function;
import java.util.function.Supplier;

import org.eclipse.swt.widgets.Composite;

public class ExportPanelFactory {
    public static ExportEditor create(Composite composite, t3.utils.export.format.ExportUnit exportUnit, Runnable exportRunnable, Runnable updateSourceAction,
                                      Function getMappingsFun, Supplier getQueryFun, Supplier getQueryTypeFun, Consumer updateSourceFun) {
        // JSON, CSV, EXCEL, MONGODUMP, COLLECTION and SQL each map to one panel class, and the raw
        // functional arguments keep the same order in each constructor call.
        switch (exportUnit.getFormat()) {
            case JSON: return new JsonExportPanel(composite, (t3.utils.export.format.JsonExportFormat) exportUnit, exportRunnable, updateSourceAction, getMappingsFun, getQueryFun, getQueryTypeFun, updateSourceFun);
            case CSV: return new CsvExportPanel(composite, (t3.utils.export.format.CsvExportFormat) exportUnit, exportRunnable, updateSourceAction, getMappingsFun, getQueryFun, getQueryTypeFun, updateSourceFun);
            case EXCEL: return new ExcelExportPanel(composite, (t3.utils.export.format.ExcelExportUnit) exportUnit, exportRunnable, updateSourceAction, getMappingsFun, getQueryFun, getQueryTypeFun, updateSourceFun);
            case MONGODUMP: return new MongoDumpExportPanel(composite, (t3.utils.export.format.MongoDumpExportFormat) exportUnit, exportRunnable, updateSourceAction, getMappingsFun, getQueryFun, getQueryTypeFun, updateSourceFun);
            case COLLECTION: return new CollectionExportPanel(composite, (t3.utils.export.format.DocumentsExportFormat) exportUnit, exportRunnable, updateSourceAction, getMappingsFun, getQueryFun, getQueryTypeFun, updateSourceFun);
            case SQL: return new SqlExportPanel(composite, (t3.utils.export.format.SqlExportUnit) exportUnit, exportRunnable, updateSourceAction, getMappingsFun, getQueryFun, getQueryTypeFun, updateSourceFun);
        }
        // Reached for any format without a case, so the caller receives null.
        return null;
    }
}

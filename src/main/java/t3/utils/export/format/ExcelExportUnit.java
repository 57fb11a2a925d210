/*
 * Configures an Excel export of one source node and runs its query. The ExcelOptions sheet name
 * follows the source's collection name, set both in the full constructor and in setSource. The
 * options are persisted under "excelOptions" next to the base map. executeQuery wraps the output
 * path and the options in an ExcelQueryRequest and passes it through the masking runner. Masking
 * rules are passed only when a mask unit with a config exists, masking is available, and this unit
 * has masking enabled.
 */
package t3.utils.export.format;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;

import org.bson.Document;

import app.eldanex.gui.datamasking.datamaskinggui.datamaskingtab.DataMaskingRunner;
import app.task.DataMaskingUtils;
import t3.utils.docexport.core.query.ExcelQueryRequest;
import t3.utils.docexport.collection.ExportQueryResult;
import t3.utils.export.config.model.enums.ExportFormat;
import t3.utils.export.node.ExportNode;
import t3.utils.export.formatoptions.ExcelOptions;
import t3.utils.export.selection.ExportSource;

public class ExcelExportUnit extends ExportUnit {

    /**
     * Default options for the no-arg constructor; the factory then calls setSource, which fills in
     * the sheet name.
     */
    private ExcelOptions excelOptions = new ExcelOptions();

    public ExcelExportUnit() {
        super(ExportFormat.EXCEL);
    }

    public ExcelExportUnit(UUID uuid, ExportNode source, ExportSource target, boolean isIncrementalExecutionEnabled,
                           String pyloFieldName, ExcelOptions excelOptions, boolean enableDataMasking) {
        super(uuid, source, target, isIncrementalExecutionEnabled, pyloFieldName,
                ExportFormat.EXCEL, enableDataMasking);
        this.excelOptions = excelOptions;
        // A source whose collection is "orders" yields the sheet name "orders".
        this.excelOptions.setSheetName(source.getCollectionName());
    }

    @Override
    public String getFileExtension() {
        // The extension comes from the options rather than being fixed, unlike the SQL unit's
        // ".sql".
        return this.excelOptions.getExtension().toString();
    }

    @Override
    protected Document getUnitSpecificDetails() {
        return null;
    }

    public ExcelOptions getExcelOptions() {
        return excelOptions;
    }

    public ExportQueryResult executeQuery(Path path) {
        ExcelQueryRequest sf = new ExcelQueryRequest(path, this.excelOptions);
        // Starts empty so the runner receives a list, not null, when any masking condition fails.
        List rules = new ArrayList<>();
        if (dataMaskUnit != null
                && dataMaskUnit.getConfig() != null
                && DataMaskingUtils.isAvailable()
                && isDataMaskingEnabled()) {
            rules = dataMaskUnit.getConfig().getMaskingRules();
        }
        // The runner's output carries the query result that is returned to the caller.
        return DataMaskingRunner.run(sf, rules, null).getOutput().getQueryResult();
    }

    @Override
    public Map toMap() {
        Map map = super.toMap();
        map.put("excelOptions", excelOptions.toMap());
        return map;
    }

    public static ExcelExportUnit fromMap(UUID unitId, ExportNode source, ExportSource target,
                                          boolean isIncrementalExecutionEnabled, String pyloFieldName,
                                          Map objectMap, boolean enableDataMasking) {
        // The options are rebuilt from the nested map that toMap wrote under "excelOptions".
        return new ExcelExportUnit(unitId, source, target, isIncrementalExecutionEnabled,
                pyloFieldName, ExcelOptions.fromMap((Map) objectMap.get("excelOptions")), enableDataMasking);
    }

    @Override
    public void setSource(ExportNode source) {
        super.setSource(source);
        // Super runs first, replacing the source and mask unit; then the sheet name is moved to
        // the new collection name.
        excelOptions.setSheetName(source.getCollectionName());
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
        ExcelExportUnit tab = (ExcelExportUnit) o;
        // Adds the options to the base comparison of source, target and format.
        return Objects.equals(excelOptions, tab.excelOptions);
    }
}

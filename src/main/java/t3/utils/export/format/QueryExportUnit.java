/*
 * Base for formats whose export is described by a QuerySpec. Subclasses supply the spec, and the
 * final buildQueryResult pairs it with the target's container mapped by the given column mapper.
 * The request then goes through the masking runner, and the runner output's query result is
 * returned. Rules are passed only when a mask unit with a config exists, masking is available and
 * this unit has masking enabled; otherwise the list stays empty.
 */
package t3.utils.export.format;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import app.eldanex.gui.datamasking.datamaskinggui.datamaskingtab.DataMaskingRunner;
import app.task.DataMaskingUtils;
import t3.utils.docexport.ExportColumnMapper;
import t3.utils.docexport.collection.ExportQueryResult;
import t3.utils.docexport.collection.SqlQueryRequest;
import t3.utils.docexport.core.query.spec.QuerySpec;
import t3.utils.export.config.model.enums.ExportFormat;
import t3.utils.export.node.ExportNode;
import t3.utils.export.selection.ExportSource;

abstract public class QueryExportUnit extends ExportUnit {

    public QueryExportUnit(ExportFormat format) {
        super(format);
    }

    public QueryExportUnit(UUID unitId,
                           ExportNode source,
                           ExportSource target,
                           boolean isIncrementalExecutionEnabled,
                           String pyloFieldName,
                           ExportFormat format,
                           boolean enableDataMasking) {
        super(unitId, source, target, isIncrementalExecutionEnabled, pyloFieldName, format, enableDataMasking);
    }

    /**
     * Called on every buildQueryResult, so the spec reflects the source and options current at
     * that moment.
     */
    abstract protected QuerySpec createQuerySpec();

    public final ExportQueryResult buildQueryResult(
            ExportSource target, ExportColumnMapper exportColumnMapper) {
        QuerySpec qs = createQuerySpec();
        // The target passed in is used, not this unit's own target field.
        SqlQueryRequest queryRequest = new SqlQueryRequest(qs, exportColumnMapper.toExportTarget(target.getContainer()));
        List rules = new ArrayList<>();
        if (dataMaskUnit != null
                && dataMaskUnit.getConfig() != null
                && DataMaskingUtils.isAvailable()
                && isDataMaskingEnabled()) {
            rules = dataMaskUnit.getConfig().getMaskingRules();
        }
        return DataMaskingRunner.run(queryRequest, rules, null).getOutput().getQueryResult();
    }
}

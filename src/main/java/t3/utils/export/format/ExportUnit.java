/*
 * Base for an export route from an ExportNode source to an ExportSource target in one
 * ExportFormat. It holds the unit id, the incremental flag, the pylo field name, the masking flag
 * and a DataMaskUnit, which is recreated whenever the source is set. toMap writes a versioned map,
 * and fromMap reads it back. fromMap dispatches by "format" to each subclass's factory, then
 * reapplies the target's invalid-path state and any saved mask unit. Preview and run build their
 * requests through ExportRequestFactory with this unit's PyloRegistry entry. Id changes go to unit
 * listeners, and resolved paths go to path listeners.
 */
package t3.utils.export.format;

import com.google.common.base.Strings;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.UUID;
import java.util.function.Consumer;

import org.bson.Document;
import org.pmw.tinylog.Logger;

import t3.eldanex.gui.datamasking.ExportChecker;
import app.eldanex.gui.datamasking.datamaskinggui.datamaskingtab.DataMaskUnit;
import app.eldanex.gui.datamasking.datamaskinggui.datamaskingtab.DataMaskingJob;
import app.eldanex.gui.datamasking.datamaskinggui.datamaskingtab.FieldSpecList;
import t3.eldanex.gui.schema.ExportFilterSettings;
import app.task.DataMaskingUtils;
import app.utils.connman.Connection2;
import t3.utils.connman.provider.CachedConnectionProvider;
import t3.utils.connman.provider.FixedConnectionProvider;
import t3.utils.export.ExportRunSettings;
import t3.utils.export.config.model.enums.ExportFormat;
import t3.utils.export.node.ConnectionSource;
import t3.utils.export.node.ExportRequestFactory;
import t3.utils.export.node.ExportSourceType;
import t3.utils.export.node.UnsaveableExportSource;
import t3.utils.export.node.ExportNode;
import t3.utils.export.selection.ExportSource;
import app.utils.TextUtils;
import t3.utils.docexport.PathUtils;
import t3.utils.pylo.export.QueryResultSet;
import t3.utils.pylo.export.ResultCursor;
import t3.utils.pylo.cache.ExportUnitListener;
import t3.utils.pylo.cache.PyloRegistry;
import t3.utils.pylo.cache.ExportUnitObservable;
import t3.utils.sqlexport.fieldtypes.MappingContext;

abstract public class ExportUnit implements ExportUnitObservable {

    /**
     * fromMap reads the id, incremental flag, pylo field and masking flag only when "version"
     * equals this value; any other map gets a fresh id and defaults.
     */
    private static final int SCHEMA_VERSION = 1;

    private UUID unitId;
    private ExportNode source;
    private ExportSource target;
    private ExportFilterSettings filterSettings = new ExportFilterSettings();
    private boolean incrementalExecution = false;
    private String pyloFieldName;
    /**
     * Notified only from regenerateId.
     */
    private List<ExportUnitListener> listeners = new LinkedList<>();
    protected ExportFormat format;
    /**
     * Built by the full constructor and setSource, replaced by fromMap when a "dmUnit" was saved,
     * and read by subclasses for their masking rules.
     */
    protected DataMaskUnit dataMaskUnit;
    /**
     * Each consumer receives the string form of every path that resolvePath produces.
     */
    private List<Consumer<String>> pathListeners = new ArrayList<>();
    private boolean dataMaskingEnabled = false;

    /**
     * Source, target and mask unit stay null until setSource or setTarget is called; the id is
     * random.
     */
    public ExportUnit(ExportFormat format) {
        unitId = UUID.randomUUID();
        this.format = format;
    }

    protected ExportUnit(UUID unitId, ExportNode source, ExportSource target,
            boolean isIncrementalExecutionEnabled, String pyloFieldName, ExportFormat format, boolean dataMaskingEnabled) {
        this.unitId = unitId;
        this.source = source;
        this.target = target;
        this.incrementalExecution = isIncrementalExecutionEnabled;
        this.pyloFieldName = pyloFieldName;
        this.format = format;
        this.dataMaskingEnabled = dataMaskingEnabled;
        // Each construction starts a masking job with a fresh random id bound to the source's
        // connection; fromMap later swaps in the saved unit if one exists.
        DataMaskingJob f = new DataMaskingJob(UUID.randomUUID());
        f.setSourceConnectionId(source.getConnectionId());
        this.dataMaskUnit = DataMaskUnit.create(f, source.getDatabaseName(), source.getCollectionName());
    }

    /**
     * Yields zero, one or two connection ids: the source's only for a ConnectionSource, and the
     * target's only when it is a collection.
     */
    public List listSourceItems() {
        List allItems = new ArrayList<>();
        if (source instanceof ConnectionSource) {
            allItems.add(source.getConnectionId());
        }
        // A null target adds nothing, as isTargetValid and toMap also allow a null target.
        if (target != null && target.isCollection()) {
            allItems.add(target.getCollection().getConnectionId());
        }
        return allItems;
    }

    /**
     * Each listener receives both the old and the new id.
     */
    public void regenerateId() {
        UUID oldId = unitId;
        unitId = UUID.randomUUID();
        notifyIdChanged(oldId, unitId);
    }

    @Override
    public UUID getUnitId() {
        return unitId;
    }

    public boolean isDataMaskingEnabled() {
        return dataMaskingEnabled;
    }

    public void setDataMaskingEnabled(boolean dataMaskingEnabled) {
        this.dataMaskingEnabled = dataMaskingEnabled;
    }

    /**
     * Masking ends up on only when the checker accepts the current source and b is true; otherwise
     * it is forced off even if it was on.
     */
    public void enableDataMaskingIfSupported(boolean b) {
        setDataMaskingEnabled(ExportChecker.isExportable(getSource()) && b);
    }

    @Override
    public boolean isIncrementalExecutionEnabled() {
        return incrementalExecution;
    }

    @Override
    public void setIncrementalExecutionEnabled(boolean incrementalExecution) {
        this.incrementalExecution = incrementalExecution;
    }

    @Override
    public String getPyloField() {
        return pyloFieldName;
    }

    @Override
    public void setPyloField(String pyloFieldName) {
        this.pyloFieldName = pyloFieldName;
    }

    @Override
    public void addListener(ExportUnitListener l) {
        this.listeners.add(l);
    }

    @Override
    public void removeListener(ExportUnitListener l) {
        this.listeners.remove(l);
    }

    private void notifyIdChanged(UUID oldId, UUID newId) {
        listeners.forEach(l -> l.handleUnitIdChanged(oldId, newId));
    }

    public ExportNode getSource() {
        return source;
    }

    /**
     * Replacing the source discards the previous mask unit and its rules; a new one is created for
     * the new database and collection.
     */
    public void setSource(ExportNode source) {
        this.source = source;
        DataMaskingJob f = new DataMaskingJob(UUID.randomUUID());
        f.setSourceConnectionId(source.getConnectionId());
        dataMaskUnit = DataMaskUnit.create(f, source.getDatabaseName(), source.getCollectionName());
    }

    public ExportSource getTarget() {
        return target;
    }

    public void setTarget(ExportSource target) {
        this.target = target;
    }

    public ExportFormat getFormat() {
        return format;
    }

    public abstract String getFileExtension();

    public boolean isSourceValid() {
        return source.isExpandable();
    }

    /**
     * Summary document; the details come from the subclass, and the subclasses in ExcelExportUnit
     * and SqlExportUnit return null.
     */
    public Document toDocument() {
        Document d = new Document();
        d.append("sourceType", source.getNodeName());
        d.append("target", target.getSourceType());
        d.append("exportFormat", format.getDescriptionTitle());
        d.append("unitSpecificDetails", getUnitSpecificDetails());
        return d;
    }

    protected abstract Document getUnitSpecificDetails();

    public boolean sourceRequiresAuth() {
        return this.source.isEnabled();
    }

    /**
     * A null target counts as valid; otherwise the target's filter-enabled flag decides, the same
     * flag that makes toMap write "invalidPath".
     */
    public boolean isTargetValid() {
        return target == null || target.isFilterEnabled();
    }

    /**
     * Optional keys are omitted rather than stored as null: pyloFieldName when null or empty,
     * target, format and dmUnit when null. Subclasses add their own options key.
     */
    public Map toMap() {
        Map exportUnitMap = new HashMap();
        exportUnitMap.put("version", SCHEMA_VERSION);
        exportUnitMap.put("id", unitId);
        exportUnitMap.put("source", source.toMap());
        if (!Strings.isNullOrEmpty(pyloFieldName)) {
            exportUnitMap.put("pyloFieldName", pyloFieldName);
        }
        exportUnitMap.put("isIncrementalExecutionEnabled", incrementalExecution);
        if (target != null) {
            exportUnitMap.put("target", target.toMap());
        }
        if (format != null) {
            exportUnitMap.put("format", format.name());
        }
        if (dataMaskUnit != null) {
            exportUnitMap.put("dmUnit", dataMaskUnit.toMap());
        }
        // A target with its filter disabled saves its filter value here, and fromMap restores it
        // as disabled with that value.
        if (target != null && !target.isFilterEnabled()) {
            exportUnitMap.put("invalidPath", target.getFilterValue());
        }
        exportUnitMap.put("isDataMaskingEnabled", dataMaskingEnabled);
        return exportUnitMap;
    }

    /**
     * Order matters: header fields by version, source by node type, target, the subclass chosen by
     * format, and last the invalid path and mask unit, which override what the subclass
     * constructor set.
     */
    public static ExportUnit fromMap(Map objectMap) {
        UUID unitId;
        boolean isIncrementalExecutionEnabled = false;
        String pyloFieldName;
        boolean dataMaskingEnabled = false;
        // A map with version 1 and an "id" entry holding null still gets a random id, as does a
        // map whose version differs or is missing.
        if (objectMap.containsKey("version")
                && (int) objectMap.get("version") == SCHEMA_VERSION) {
            if (objectMap.containsKey("id")) {
                unitId = (UUID) objectMap.get("id");
                if (unitId == null) {
                    unitId = UUID.randomUUID();
                }
            } else {
                unitId = UUID.randomUUID();
            }
            if (objectMap.containsKey("isIncrementalExecutionEnabled")) {
                isIncrementalExecutionEnabled = (boolean) objectMap.get("isIncrementalExecutionEnabled");
            }
            if (objectMap.containsKey("pyloFieldName")) {
                pyloFieldName = (String) objectMap.get("pyloFieldName");
            } else {
                pyloFieldName = null;
            }
            if (objectMap.containsKey("isDataMaskingEnabled")) {
                dataMaskingEnabled = (boolean) objectMap.get("isDataMaskingEnabled");
            }
        } else {
            unitId = UUID.randomUUID();
            pyloFieldName = null;
        }
        Map nodeMap = (Map) objectMap.get("source");
        ExportSourceType sourceType = ExportSourceType.valueOf((String) nodeMap.get("type"));
        ExportNode source;
        // The node's "type" decides whether the source is rebuilt as an unsaveable source or as a
        // connection-backed one.
        if (sourceType.isNotSaveable()) {
            source = UnsaveableExportSource.fromMap(sourceType, nodeMap);
        } else {
            source = ConnectionSource.fromMap(sourceType, nodeMap);
        }
        ExportSource target = ExportSource.fromMap((Map) objectMap.get("target"));
        ExportFormat format = ExportFormat.valueOf((String) objectMap.get("format"));
        ExportUnit unit;
        switch (format) {
            case SQL:
                unit = SqlExportUnit.fromMap(unitId, source, target, isIncrementalExecutionEnabled, pyloFieldName,
                        objectMap, dataMaskingEnabled);
                break;
            case CSV:
                unit = CsvExportFormat.fromMap(unitId, source, target, isIncrementalExecutionEnabled, pyloFieldName,
                        objectMap, dataMaskingEnabled);
                break;
            case MONGODUMP:
                // The mongodump factory receives neither the incremental flag, the pylo field nor
                // the masking flag.
                unit = MongoDumpExportFormat.fromMap(unitId, source, target, objectMap);
                break;
            case COLLECTION:
                unit = DocumentsExportFormat.fromMap(unitId, source, target, isIncrementalExecutionEnabled, pyloFieldName,
                        objectMap, dataMaskingEnabled);
                break;
            case JSON:
                unit = JsonExportFormat.fromMap(unitId, source, target, isIncrementalExecutionEnabled, pyloFieldName,
                        objectMap, dataMaskingEnabled);
                break;
            case EXCEL:
                unit = ExcelExportUnit.fromMap(unitId, source, target, isIncrementalExecutionEnabled, pyloFieldName,
                        objectMap, dataMaskingEnabled);
                break;
            default:
                // Reached only for formats without a branch above.
                throw new IllegalStateException();
        }
        String invalidPath = (String) objectMap.get("invalidPath");
        if (invalidPath != null) {
            // toMap writes "invalidPath" only when a target exists, so a map it produced has a
            // target here.
            unit.getTarget().setFilterEnabled(false);
            unit.getTarget().setFilterValue(invalidPath);
        }
        Object dmUnitObj = objectMap.get("dmUnit");
        if (dmUnitObj != null) {
            Map dmMap = (Map) dmUnitObj;
            // Unlike the constructor's random id, the restored job keeps the saved "id" and is
            // rebound to the rebuilt source's connection.
            DataMaskingJob f = new DataMaskingJob((UUID) dmMap.get("id"));
            f.setSourceConnectionId(source.getConnectionId());
            unit.dataMaskUnit = DataMaskUnit.restore(f, dmMap);
        }
        return unit;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        ExportUnit that = (ExportUnit) o;
        // Identity is source, target and format only, so id, flags and mask unit are ignored;
        // hashCode uses the same three fields.
        return Objects.equals(source, that.source)
                && Objects.equals(target, that.target)
                && format == that.format;
    }

    @Override
    public int hashCode() {
        return Objects.hash(source, target, format);
    }

    public boolean isSourceBatchable() {
        return source.isTerminal();
    }

    public String getRouteDescription() {
        // A missing side is shown as "unspecified", and each side is truncated to 75 characters
        // before joining with an arrow.
        String sourceName = getSource() == null ? "unspecified" : getSource().getLabel();
        String targetName = getTarget() == null ? "unspecified" : getTarget().getDisplayName();
        sourceName = TextUtils.truncate(sourceName, 75);
        targetName = TextUtils.truncate(targetName, 75);
        return sourceName + " \u2192 " + targetName;
    }

    /**
     * Holds zero to two features; null features are skipped, and one feature shared by the source
     * and the format appears once.
     */
    public Set getAppFeatures() {
        Set set = new HashSet<>();
        if (source.getAppFeature() != null) {
            set.add(source.getAppFeature());
        }
        if (format.getAppFeature() != null) {
            set.add(format.getAppFeature());
        }
        return set;
    }

    public List generatePreview(Connection2 connection, ExportRunSettings settings) {
        List exportValues = new ArrayList<>();
        try {
            // Uses a fixed provider around the given connection, with limit and offset from the
            // settings.
            List<QueryResultSet> queryResultSets = this.source.collectValues(ExportRequestFactory.create(
                    new FixedConnectionProvider(connection),
                    settings.limit,
                    settings.offset,
                    incrementalExecution,
                    pyloFieldName,
                    PyloRegistry.getInstance().getEntry(unitId)));
            // the preview holds at most five values
            boolean breakLoop = false;
            for (QueryResultSet qrs : queryResultSets) {
                qrs.prepare(Logger::debug);
                ResultCursor rc = qrs.openCursor();
                while (rc.hasNext() && !breakLoop) {
                    exportValues.add(rc.next());
                    // With result sets of 3 and 4 values, all 3 of the first and 2 of the second
                    // are taken, then the loop stops.
                    if (exportValues.size() >= 5) {
                        breakLoop = true;
                    }
                }
                // Each result set is closed before moving to the next one or stopping early.
                qrs.close();
                if (breakLoop) {
                    break;
                }
            }
        } catch (Exception ex) {
            Logger.error(ex, "Failed to generate preview: ");
            // Any failure discards values already collected and returns an empty list.
            return Collections.EMPTY_LIST;
        }
        return exportValues;
    }

    public List runExport(CachedConnectionProvider cachedConnectionProvider, ExportRunSettings settings, boolean enableDataMasking, boolean curlyBrackets) throws Exception {
        // The caller's flag combined with availability decides masking here; this unit's
        // dataMaskingEnabled field is not consulted.
        enableDataMasking = DataMaskingUtils.isAvailable() && enableDataMasking;
        List exportValues = this.source.fetchPairs(
                ExportRequestFactory.create(
                        cachedConnectionProvider,
                        settings.limit,
                        settings.offset,
                        enableDataMasking,
                        curlyBrackets,
                        incrementalExecution,
                        pyloFieldName,
                        PyloRegistry.getInstance().getEntry(unitId)));
        return exportValues;
    }

    public ExportFilterSettings getFilterSettings() {
        return filterSettings;
    }

    public void setFilterSettings(ExportFilterSettings filterSettings) {
        this.filterSettings = filterSettings;
    }

    public DataMaskUnit getDataMaskingUnit() {
        return this.dataMaskUnit;
    }

    public void addDataMaskingRule(MappingContext context) {
        // Needs a source to have been set, since the mask unit is created only then.
        dataMaskUnit.addRule(new FieldSpecList(context));
    }

    public void addPathListener(Consumer consumer) {
        pathListeners.add(consumer);
    }

    public Path resolvePath(Path dir) {
        // The expanded path is announced to the path listeners before being returned.
        Path path = PathUtils.expandPath(dir);
        notifyPathListeners(path);
        return path;
    }

    public void notifyPathListeners(Path path) {
        pathListeners.forEach(p -> p.accept(path.toString()));
    }

}

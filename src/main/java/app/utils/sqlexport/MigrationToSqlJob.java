/*
 * Holds the setup of a migration from a MongoDB source to SQL output, written either through a SQL
 * server connection or as files in a directory. The setup is an ordered list of export units plus
 * one SQL type registry for each migration export format. Most setters report the change through
 * firePropertyChanged, and setTargetSqlFormat also pushes the new format into each unit's table
 * name generator. Before a run, callers use validate to collect every configuration problem and
 * confirmDestructiveDrops to get the user's consent to table drops. toMap and fromMap turn the job
 * into a plain map and back, and copy and duplicate are built on that round trip.
 */
package app.utils.sqlexport;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;
import org.eclipse.swt.widgets.Shell;

import t3.eldanex.gui.sqlmapping.ExportJob;
import app.task.JobException;
import app.veltavio.SqlFormat;
import app.utils.AppFeature;
import app.utils.AppInfo;
import app.utils.ListMover;
import app.utils.connman.Connection2;
import app.utils.connman.Connection3;
import app.utils.connman.ConnectionManager2;
import app.utils.connman.SqlConnectionManager;
import t3.utils.gui.dialogs.MessageDialogs;
import utils.sqlexport.mongomappings.DropMode;
import t3.veltavio.connection.SqlConnection;

public class MigrationToSqlJob extends ExportJob {
    /**
     * toMap writes this under "version", and fromMap throws a JobException for any map whose
     * version is different.
     */
    private static final int CURRENT_VERSION = 1;

    /**
     * Identity of the job. copy keeps it, regenerateId replaces it, and fromMap restores it from
     * the map or makes a random one when the map has none.
     */
    private UUID id;
    private UUID sourceConnectionId;
    // if true, the target of this migration is a real server
    // else it is a directory path
    private boolean exportToServer;
    private UUID targetConnectionId;
    private String targetDirectoryPath;
    /**
     * Set and cleared by outside callers. toMap does not write it, so a copy starts with no
     * warning. validate reports it in both export modes.
     */
    private Optional<String> targetPathWarning = Optional.empty();
    private SqlFormat targetSqlFormat;
    /**
     * Public field as well as behind a getter and setter. toMap saves it, and it stays true when a
     * saved map lacks the key.
     */
    public boolean showIncrementalExecutionOptions = true;

    /**
     * Live connection objects, kept apart from the ids above. toMap does not write them, so both
     * are null in a copy.
     */
    private Connection3 sourceConnection = null;
    private SqlConnection targetConnection = null;

    /**
     * Once this is true, confirmDestructiveDrops returns true without asking. It is saved with the
     * job, so acceptance survives a reload.
     */
    private boolean acceptedDropTableWarning = false;

    /**
     * Order matters here: the move methods reorder this list in place, and describe lists the
     * units in this order.
     */
    private final List<ExportUnit> exportUnits = new ArrayList<>();
    /**
     * Holds one registry per format from availableMigrationExportFormats. It is not final because
     * fromMap can swap in a rebuilt map.
     */
    private Map<SqlFormat, SqlTypeRegistry> sqlTypeRegistries = new HashMap<>();

    /**
     * A new job gets a random id, MYSQL as target format, export to files (exportToServer starts
     * false) and a fresh default registry for each migration format.
     */
    public MigrationToSqlJob() {
        this.id = UUID.randomUUID();

        this.targetSqlFormat = SqlFormat.MYSQL;

        for (SqlFormat format : SqlFormat.availableMigrationExportFormats()) {
            sqlTypeRegistries.put(format, new SqlTypeRegistry(format));
        }
    }

    /**
     * Returns the live map, so changes the caller makes affect this job and what toMap writes.
     */
    public Map<SqlFormat, SqlTypeRegistry> getSqlTypeRegistries() {
        return sqlTypeRegistries;
    }

    /**
     * Read-only view over the live list: it shows later changes and throws on any attempt to
     * modify it.
     */
    public List<ExportUnit> getExportUnits() {
        return Collections.unmodifiableList(exportUnits);
    }

    /**
     * Builds a new list of only the units whose isIncludedInJob is true, in list order.
     */
    public List<ExportUnit> getEnabledExportUnits() {
        return exportUnits.stream()
                .filter(ExportUnit::isIncludedInJob)
                .collect(Collectors.toList());
    }

    /**
     * Unlike removeExportUnit and the two move methods, the three add methods fire no property
     * change.
     */
    public void addExportUnit(ExportUnit exportUnit) {
        exportUnits.add(exportUnit);
    }

    /**
     * index must lie between 0 and the current size, inclusive, or List.add throws
     * IndexOutOfBoundsException.
     */
    public void insertExportUnit(ExportUnit exportUnit, int index) {
        exportUnits.add(index, exportUnit);
    }

    /**
     * Inserts the whole list at index and shifts later units to the right. The index range is the
     * same as for insertExportUnit.
     */
    public void addExportUnits(List<ExportUnit> units, int index) {
        exportUnits.addAll(index, units);
    }

    /**
     * Removes only the first equal occurrence. The event fires even when the unit was not in the
     * list.
     */
    public void removeExportUnit(ExportUnit unit) {
        exportUnits.remove(unit);
        firePropertyChanged(ExportOption.ExportUnits);
    }

    /**
     * ListMover reorders the backing list in place, and one event is then fired for the whole
     * move.
     */
    public void moveExportUnitsBefore(List<ExportUnit> exportUnitsToMove, ExportUnit exportUnitBefore) {
        ListMover.moveBefore(this.exportUnits, exportUnitsToMove, exportUnitBefore);
        firePropertyChanged(ExportOption.ExportUnits);
    }

    public void moveExportUnitsAfter(List<ExportUnit> exportUnitsToMove, ExportUnit exportUnitAfter) {
        ListMover.moveAfter(this.exportUnits, exportUnitsToMove, exportUnitAfter);
        firePropertyChanged(ExportOption.ExportUnits);
    }

    public UUID getSourceConnectionId() {
        return sourceConnectionId;
    }

    public void setSourceConnectionId(UUID sourceConnectionId) {
        this.sourceConnectionId = sourceConnectionId;
        firePropertyChanged(ExportOption.SourceConnectionId);
    }

    public boolean isExportToServer() {
        return exportToServer;
    }

    public void setExportToServer(boolean exportToServer) {
        this.exportToServer = exportToServer;
        firePropertyChanged(ExportOption.ExportToServer);
    }


    public UUID getTargetConnectionId() {
        return targetConnectionId;
    }

    public void setTargetConnectionId(UUID targetConnectionId) {
        this.targetConnectionId = targetConnectionId;
        firePropertyChanged(ExportOption.TargetConnectionId);
    }

    public String getTargetDirectoryPath() {
        return targetDirectoryPath;
    }

    /**
     * A null reason has the same effect as clearTargetPathWarning, because Optional.ofNullable
     * gives an empty Optional.
     */
    public void setTargetPathWarning(String reason) {
        targetPathWarning = Optional.ofNullable(reason);
    }

    public void clearTargetPathWarning() {
        targetPathWarning = Optional.empty();
    }

    public void setTargetDirectoryPath(String targetDirectoryPath) {
        this.targetDirectoryPath = targetDirectoryPath;
        firePropertyChanged(ExportOption.TargetDirectoryPath);
    }

    public SqlFormat getTargetSqlFormat() {
        return targetSqlFormat;
    }

    /**
     * Sets the format on the name generator of each unit that has a Mongo schema mapping and skips
     * units without one. The event fires only after all units are updated.
     */
    public void setTargetSqlFormat(SqlFormat targetSqlFormat) {
        this.targetSqlFormat = targetSqlFormat;
        for (var eu : exportUnits)
            if (eu.getMongoSchemaMapping() != null)
                eu.getMongoSchemaMapping().getTableMapping().getSchema().getNameGenerator().setFormat(targetSqlFormat);
        firePropertyChanged(ExportOption.TargetSqlFormat);
    }

    public Connection3 getSourceConnection() {
        return sourceConnection;
    }

    public void setSourceConnection(Connection3 sourceConnection) {
        this.sourceConnection = sourceConnection;
    }

    public SqlConnection getTargetConnection() {
        return targetConnection;
    }

    public void setTargetConnection(SqlConnection targetConnection) {
        this.targetConnection = targetConnection;
    }

    /**
     * @return The SQL database the job writes to, as its target connection names it; {@code null}
     * for an export to files or when that connection is gone
     */
    public String getDatabaseName() {
        // A connection set through setTargetConnection takes precedence. Otherwise the saved
        // connection is looked up by id.
        SqlConnection target = targetConnection != null ? targetConnection
                : SqlConnectionManager.getInstance().findById(targetConnectionId);
        return target == null ? null : target.getDatabaseName();
    }

    public boolean isAcceptedDropTableWarning() {
        return acceptedDropTableWarning;
    }

    public void setAcceptedDropTableWarning(boolean acceptedDropTableWarning) {
        this.acceptedDropTableWarning = acceptedDropTableWarning;
    }

    public boolean isShowIncrementalExecutionOptions() {
        return showIncrementalExecutionOptions;
    }

    public void setShowIncrementalExecutionOptions(boolean showIncrementalExecutionOptions) {
        this.showIncrementalExecutionOptions = showIncrementalExecutionOptions;
    }

    /**
     * Collects every problem instead of stopping at the first, so an empty list means all checks
     * passed. The caller passes in the units to check, and each unit is validated against the
     * given source connection, not the one stored on the job.
     */
    public List<ValidationMessage> validate(Connection2 sourceConnection, List<ExportUnit> exportUnitsToUse) {
        List<ValidationMessage> validationMessages = new ArrayList<>();

        // A source id that is set but no longer found in the connection manager gives a different
        // message than a missing id.
        if (getSourceConnectionId() == null)
            validationMessages.add(new ValidationMessage("No source connection provided", "Please select a MongoDB source connection"));
        else {
            var savedSourceConnection = ConnectionManager2.getInstance().findById(getSourceConnectionId());
            if (savedSourceConnection == null)
                validationMessages.add(new ValidationMessage("Source connection no longer exists", "The source connection set for this Migration to SQL operation is no longer saved in the Connection Manager. Please select a valid MongoDB source connection."));
        }

        // The target connection checks apply only to server exports. The blank directory check
        // below applies only to file exports.
        if (exportToServer) {
            if (getTargetConnectionId() == null)
                validationMessages.add(new ValidationMessage("No target connection provided", "Please select a SQL target connection"));
            else {
                var savedTargetConnection = SqlConnectionManager.getInstance().findById(getTargetConnectionId());

                if (savedTargetConnection == null)
                    validationMessages.add(new ValidationMessage("Target connection no longer exists", "The target connection set for this Migration to SQL operation is no longer saved in the SQL Connection Manager. Please select a valid SQL target connection."));
            }
        }

        if (!exportToServer && StringUtils.isBlank(getTargetDirectoryPath()))
            validationMessages.add(new ValidationMessage("No target directory path provided", "Please select a target directory path"));

        // The check is on the list that was passed in, so it can fire even when the job holds
        // units that are all excluded.
        if (exportUnitsToUse.isEmpty())
            validationMessages.add(new ValidationMessage("No export units", "There are no export units to be run"));

        for (ExportUnit exportUnit : exportUnitsToUse) {
            validationMessages.addAll(exportUnit.validate(sourceConnection));
        }

        // Added last, in either export mode, whenever a warning has been set.
        targetPathWarning.ifPresent(reason -> validationMessages.add(new ValidationMessage("Target path is not valid", "The path [" + reason + "] is not considered as a valid path")));

        return validationMessages;
    }

    //returns true if the drop-table warning was already accepted, was not needed, or the user accepted it now
    public boolean confirmDestructiveDrops(Shell shell) {
        // Acceptance is not asked for again once given, even if the units' drop modes change
        // later.
        if (isAcceptedDropTableWarning())
            return true;

        //check if we need to show the warning for drop tables
        boolean needWarning = false;
        // Scans all units, enabled or not, and stops at the first one whose drop mode is anything
        // other than NO_DROP.
        for (ExportUnit eu : getExportUnits()) {
            if (!eu.getMongoSchemaMapping().getDropTableMethod().equals(DropMode.NO_DROP)) {
                needWarning = true;
                break;
            }
        }

        if (needWarning) {
            int decision = MessageDialogs.open(shell,
                    "Caution!",
                    "One of the export units has either the '" + DropMode.DROP.getDescription() + "' or '" + DropMode.DROP_CASCADE.getDescription() + "' option enabled. These options can be destructive!\n" +
                            "\n" +
                            DropMode.DROP.getDescription() + ": If the result of the export will create a table \"X\", then before starting it will try to drop any table named \"X\" that already exists in the target database.\n" +
                            "\n" +
                            DropMode.DROP_CASCADE.getDescription() + ": If the result of the export will create a table \"X\", then before starting it will try to drop any table named \"X\" that already exists in the target database. Additionally, any other table that references table \"X\" will lose this reference and data may be left in inconsistent state.\n" +
                            "\n" +
                            "Double check which tables are being dropped to ensure that no information of value will be lost. Are you sure you want to continue?",
                    4,
                    "migration_to_sql_drop_tables",
                    new String[]{"Yes", "No"},
                    0,
                    1);

            // A decision of 0 counts as acceptance and is stored on the job. Any other result
            // returns false and leaves the flag unchanged.
            if (decision == 0) {
                setAcceptedDropTableWarning(true);
                return true;
            } else
                return false;

        } else
            return true;
    }

    /**
     * Builds a raw map of strings, numbers, booleans and nested lists. Null ids are written as
     * null, but targetSqlFormat must be non-null because name() is called on it.
     */
    public Map toMap() {
        Map m = new HashMap();
        m.put("id", uuidToString(id));
        m.put("version", CURRENT_VERSION);
        m.put("sourceConnectionId", uuidToString(sourceConnectionId));
        m.put("targetConnectionId", uuidToString(targetConnectionId));
        m.put("targetDirectoryPath", targetDirectoryPath);
        m.put("targetSqlFormat", targetSqlFormat.name());
        m.put("exportToServer", exportToServer);
        // Each unit serializes itself, and fromMap rebuilds the units in this same list order.
        m.put("exportUnits", exportUnits.stream().map(ExportUnit::toMap).collect(Collectors.toList()));
        m.put("acceptedDropTableWarning", acceptedDropTableWarning);
        // Registries are written as a list in map-iteration order. fromMap matches them back by
        // format, so that order does not matter.
        m.put("sqlTypeRegistries", sqlTypeRegistries.values().stream().map(SqlTypeRegistry::toMap).collect(Collectors.toList()));
        m.put("showIncrementalExecutionOptions", showIncrementalExecutionOptions);
        return m;
    }

    /**
     * Reverses toMap. "version" must be present and equal CURRENT_VERSION, and "exportToServer"
     * and "exportUnits" are required. id, targetSqlFormat, acceptedDropTableWarning,
     * sqlTypeRegistries and showIncrementalExecutionOptions fall back to defaults when absent or
     * unusable.
     */
    public static MigrationToSqlJob fromMap(Map map) {

        int version = (int) map.get("version");

        if (version == CURRENT_VERSION) {

            MigrationToSqlJob mtsj = new MigrationToSqlJob();

            if (map.containsKey("id")) {
                String uuidAsString = (String) map.get("id");
                // If an id is present but malformed, UUID.fromString throws
                // IllegalArgumentException.
                UUID uuid = parseUuid(uuidAsString);
                mtsj.id = uuid;
            } else {
                mtsj.id = UUID.randomUUID();
            }

            String sourceConnectionIdString = (String) map.get("sourceConnectionId");
            UUID sourceConnectionId = parseUuid(sourceConnectionIdString);
            mtsj.sourceConnectionId = sourceConnectionId;

            String targetConnectionIdString = (String) map.get("targetConnectionId");
            UUID targetConnectionId = parseUuid(targetConnectionIdString);
            mtsj.targetConnectionId = targetConnectionId;

            mtsj.targetDirectoryPath = (String) map.get("targetDirectoryPath");

            // If the format name is missing, unknown, or not in availableExportFormats, the first
            // SqlFormat constant is used, so valueOf below only sees names it accepts.
            if (SqlFormat.availableExportFormats().stream().noneMatch(format -> format.name().equals(map.get("targetSqlFormat"))))
                mtsj.targetSqlFormat = SqlFormat.values()[0];
            else
                mtsj.targetSqlFormat = SqlFormat.valueOf((String) map.get("targetSqlFormat"));

            // The value is unboxed, so a map without this key cannot be read.
            mtsj.exportToServer = (Boolean) map.get("exportToServer");

            if (map.containsKey("acceptedDropTableWarning"))
                mtsj.acceptedDropTableWarning = (Boolean) map.get("acceptedDropTableWarning");

            // For each current migration format, the first saved registry with that format is
            // used. A fresh default registry is made when none matches, and saved registries of
            // other formats are dropped. For example, a map holding only a MYSQL registry gains
            // default registries for every other migration format.
            if (map.containsKey("sqlTypeRegistries")) {
                List<SqlTypeRegistry> sqlTypeRegistries = ((List<Map>) (map.get("sqlTypeRegistries"))).stream().map(SqlTypeRegistry::fromMap).collect(Collectors.toList());
                Map<SqlFormat, SqlTypeRegistry> sqlTypeRegistryMap = new HashMap<>();

                for (SqlFormat sqlFormat : SqlFormat.availableMigrationExportFormats()) {
                    boolean found = false;

                    for (SqlTypeRegistry sqlTypeRegistry : sqlTypeRegistries) {
                        if (sqlTypeRegistry.getFormat().equals(sqlFormat)) {
                            sqlTypeRegistryMap.put(sqlTypeRegistry.getFormat(), sqlTypeRegistry);
                            found = true;
                            break;
                        }
                    }

                    if (!found)
                        sqlTypeRegistryMap.put(sqlFormat, new SqlTypeRegistry(sqlFormat));
                }

                mtsj.sqlTypeRegistries = sqlTypeRegistryMap;
            }

            if (map.containsKey("showIncrementalExecutionOptions"))
                mtsj.showIncrementalExecutionOptions = (Boolean) map.get("showIncrementalExecutionOptions");
            // Units are built with the new job as their owner after the registries are in place,
            // and the registry mapping options are applied only after that.
            List<ExportUnit> exportUnits = ((List<Map>) (map.get("exportUnits"))).stream()
                    .map(eu -> ExportUnit.fromMap(mtsj, eu)).collect(Collectors.toList());

            // Added straight to the list, so no property change fires while loading.
            mtsj.exportUnits.addAll(exportUnits);

            for (ExportUnit eu : exportUnits) {
                eu.applyMappingOptions(mtsj.getSqlTypeRegistries());
            }

            return mtsj;
        } else
            throw new JobException("MigrationToSqlJob: invalid file version: " + version);
    }

    /**
     * Null-tolerant counterpart of parseUuid, used by toMap for the optional ids.
     */
    private static String uuidToString(UUID uuid) {
        if (uuid == null)
            return null;
        else
            return uuid.toString();
    }

    /**
     * Null text maps to null. Any other text that is not a valid UUID makes UUID.fromString throw
     * IllegalArgumentException.
     */
    private static UUID parseUuid(String fileVersion) {

        if (fileVersion == null)
            return null;
        return UUID.fromString(fileVersion);

    }

    /**
     * Copies through a full toMap and fromMap round trip. The copy keeps this job's id and drops
     * what toMap does not write: the live connections and the target path warning.
     */
    public MigrationToSqlJob copy() {
        return fromMap(toMap());
    }

    /**
     * Same as copy, but with new ids for the job and for each unit, so the result does not share
     * the original's ids.
     */
    public MigrationToSqlJob duplicate() {
        MigrationToSqlJob migrationToSqlJob = this.copy();
        migrationToSqlJob.regenerateId();
        return migrationToSqlJob;
    }

    /**
     * Each unit regenerates its own id as well as the job's.
     */
    public void regenerateId() {
        this.id = UUID.randomUUID();

        for (var eu : exportUnits)
            eu.regenerateUnitId();
    }

    public UUID getId() {
        return id;
    }

    /**
     * Either lookup may find nothing, and describe then prints a placeholder instead of a name.
     */
    public String getSummary() {
        Connection3 sourceConnection = ConnectionManager2.getInstance().findById(getSourceConnectionId());
        SqlConnection targetConnection = SqlConnectionManager.getInstance().findById(getTargetConnectionId());

        return describe(sourceConnection, targetConnection);
    }

    /**
     * Builds multi-line text: the source name, then the server connection or the directory
     * depending on exportToServer, then one "namespace → target" line per unit. The target is the
     * unit's database for server exports and its file name otherwise.
     */
    public String describe(Connection3 sourceConnection, SqlConnection targetConnection) {

        String buffer = "Migration to SQL" + "\n" +
                "\n" +
                "Source connection (MongoDB):" + "\n" +
                "\t" + (sourceConnection == null ? "<Connection not found>" : sourceConnection.getDisplayName()) + "\n" +
                "\n";

        if (exportToServer) {
            buffer += "Target connection (SQL):" + "\n" +
                    "\t" + (targetConnection == null ? "<Connection not found>" : targetConnection.getName());
        } else
            buffer += "Target directory:" + "\n" +
                    "\t" + StringUtils.trimToEmpty(targetDirectoryPath);

        buffer += "\n\n" + "Configuration:" + "\n";

        // Caps the listed units. With 13 units, the first 10 are shown, followed by "And more
        // (total 13 exportUnits)".
        int limit = 10;

        String configuration = exportUnits.stream()
                .limit(limit)
                .map(x -> String.format("%s \u2192 %s", x.getSourceNamespace(), exportToServer ? x.getTargetDatabase() : x.getTargetFileName()))
                .map(x -> "\t" + x)
                .collect(Collectors.joining("\n"));

        buffer += configuration;

        int size = exportUnits.size();
        if (size > limit)
            buffer += "\n" + "And more (total " + size + " exportUnits)";

        return buffer;
    }

    /**
     * For example, entity "orders/2" with format "MYSQL" gives "orders/2_MYSQL.sql", which is
     * sanitized to "orders_2_MYSQL.sql".
     */
    public static String buildFileName(String entityName, String format) {
        return sanitizeFileName(entityName + "_" + format + ".sql");
    }

    /**
     * Replaces every character other than ASCII letters, digits, dot and hyphen with an
     * underscore, including spaces and path separators.
     */
    static String sanitizeFileName(String name) {
        return name.replaceAll("[^a-zA-Z0-9.-]", "_");
    }


    /**
     * A format needs a feature only if it belongs to the Oracle, Sybase or DB2 family. Any other
     * format is always available, and a format in several families needs every matching feature.
     */
    public static boolean isFormatAvailable(SqlFormat format) {
        return (!format.isOracle() || AppInfo.hasFeature(AppFeature.ORACLE_DB)) &&
                (!format.isSybase() || AppInfo.hasFeature(AppFeature.SYBASE_DB)) &&
                (!format.isDB2() || AppInfo.hasFeature(AppFeature.DB2));
    }
}

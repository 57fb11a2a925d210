package app.task;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.pmw.tinylog.Logger;

import app.eldanex.gui.AppWindow;
import app.tasks.ScheduledTask;
import app.utils.connman.SqlConnectionManager;
import t3.utils.sqlimport.SqlImportJob;
import t3.utils.sqlimport.SqlImportUnit;
import t3.utils.state.AbstractQueryBuilder;

/**
 * Task that migrates SQL tables into MongoDB collections: the job (the SQL connection read and the
 * MongoDB connection written) and its units, each a table copied into a collection. It runs
 * through the application's SQL migration.
 */
public final class MigrationFromSqlTask extends TaskHandle {

    private static final int VERSION = 1;
    private static final String TYPE = "MigrationFromSqlTask";

    private final SqlImportJob sqlJob;
    private final List<SqlImportUnit> units;

    public MigrationFromSqlTask(String name, SqlImportJob sqlJob, List<SqlImportUnit> units) {
        super(name);
        this.sqlJob = sqlJob;
        this.units = new ArrayList<>(units);
    }

    /**
     * Reads a task as {@link #toMap()} wrote it, with each unit's mapping model and options.
     */
    public static MigrationFromSqlTask fromMap(Map map) {
        List<SqlImportUnit> units = new ArrayList<>();
        for (Map unitMap : (List<Map>) map.getOrDefault("units", List.of())) {
            String schema = (String) unitMap.get("schema");
            SqlImportUnit unit = new SqlImportUnit("null".equals(schema) ? null : schema, (String) unitMap.get("table"),
                    (String) unitMap.get("databaseName"), (String) unitMap.get("collectionName"));
            if (unitMap.get("model") != null) {
                unit.setModel(t3.utils.dataset.Model.fromMap((Map) unitMap.get("model")));
            }
            if (unitMap.get("nullFieldStrategy") != null) {
                unit.getOptions().setNullFieldStrategy(t3.utils.export.sql.NullFieldStrategy.valueOf((String) unitMap.get("nullFieldStrategy")));
                unit.getOptions().setBadFieldStrategy(t3.utils.export.sql.BadFieldStrategy.valueOf((String) unitMap.get("badFieldStrategy")));
            }
            units.add(unit);
        }
        MigrationFromSqlTask task = new MigrationFromSqlTask(map, new SqlImportJob(UUID.randomUUID(), uuid(map.get("sqlConnectionId")),
                uuid(map.get("mongoConnectionId"))), units);
        task.initialize();
        return task;
    }

    private static UUID uuid(Object value) {
        return value == null || "null".equals(String.valueOf(value)) ? null : UUID.fromString(String.valueOf(value));
    }

    private MigrationFromSqlTask(Map map, SqlImportJob sqlJob, List<SqlImportUnit> units) {
        super(map);
        this.sqlJob = sqlJob;
        this.units = new ArrayList<>(units);
    }

    @Override
    public ScheduledTask getType() {
        return ScheduledTask.MIGRATION_FROM_SQL;
    }

    /**
     * @return The units, as the task keeps them (the mapping editor adds to them)
     */
    public List<SqlImportUnit> getUnits() {
        return units;
    }

    public SqlImportJob getSqlJob() {
        return sqlJob;
    }

    @Override
    public List getSourceIds() {
        return sqlJob.getMongoConnectionId() == null ? List.of() : List.of(sqlJob.getMongoConnectionId());
    }

    /**
     * The SQL connection the job reads must still be saved too.
     */
    @Override
    public boolean isSourceAvailable() {
        return super.isSourceAvailable() && SqlConnectionManager.getInstance().getConnection(sqlJob.getSqlConnectionId()) != null;
    }

    @Override
    public boolean isReady() {
        return !units.isEmpty();
    }

    /**
     * A scheduled run asks the user nothing; failures are logged, not passed on.
     */
    @Override
    public void execute(boolean scheduled) {
        if (!isExecutable()) {
            return;
        }
        try {
            AppWindow.getInstance().getMongoDbApp().getSqlExporter().migrateFromSql(units, sqlJob, !scheduled);
            markExecuted();
        } catch (Exception e) {
            Logger.error(e, "Error when executing migration from SQL");
        }
    }

    @Override
    public String describe() {
        StringBuilder sb = new StringBuilder("SQL \u2192 MongoDB Migration\n");
        for (SqlImportUnit unit : units) {
            sb.append('\n').append(unit.getSchema() == null ? "" : unit.getSchema() + ".").append(unit.getTable())
                    .append(" \u2192 ").append(unit.getDatabaseName()).append('.').append(unit.getCollectionName());
        }
        return sb.toString();
    }

    @Override
    protected Map toMap() {
        Map map = super.toMap();
        map.put("version", VERSION);
        map.put("sqlConnectionId", String.valueOf(sqlJob.getSqlConnectionId()));
        map.put("mongoConnectionId", String.valueOf(sqlJob.getMongoConnectionId()));
        List<Map> unitMaps = new ArrayList<>();
        for (SqlImportUnit unit : units) {
            Map unitMap = new java.util.HashMap(Map.of("schema", String.valueOf(unit.getSchema()), "table", unit.getTable(),
                    "databaseName", unit.getDatabaseName(), "collectionName", unit.getCollectionName()));
            if (unit.getModel() != null) {
                unitMap.put("model", unit.getModel().toMap());
            }
            unitMap.put("nullFieldStrategy", unit.getOptions().getNullFieldStrategy().name());
            unitMap.put("badFieldStrategy", unit.getOptions().getBadFieldStrategy().name());
            unitMaps.add(unitMap);
        }
        map.put("units", unitMaps);
        return map;
    }

    @Override
    public TaskHandle copy() {
        List<SqlImportUnit> copies = new ArrayList<>();
        for (SqlImportUnit unit : units) {
            copies.add(copyUnit(unit));
        }
        return new MigrationFromSqlTask(getName(), new SqlImportJob(UUID.randomUUID(), sqlJob.getSqlConnectionId(),
                sqlJob.getMongoConnectionId()), copies);
    }

    private static SqlImportUnit copyUnit(SqlImportUnit unit) {
        SqlImportUnit copy = new SqlImportUnit(unit.getSchema(), unit.getTable(), unit.getDatabaseName(), unit.getCollectionName());
        if (unit.getModel() != null) {
            copy.setModel(t3.utils.dataset.Model.fromMap(unit.getModel().toMap()));
        }
        copy.getOptions().setNullFieldStrategy(unit.getOptions().getNullFieldStrategy());
        copy.getOptions().setBadFieldStrategy(unit.getOptions().getBadFieldStrategy());
        return copy;
    }

    @Override
    public AbstractQueryBuilder createSerializer() {
        AbstractQueryBuilder state = new AbstractQueryBuilder() {
            @Override
            public String getType() {
                return TYPE;
            }
        };
        state.put("migrationFromSqlTaskMap", toMap());
        return state;
    }
}

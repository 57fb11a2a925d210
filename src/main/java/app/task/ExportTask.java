package app.task;

import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.pmw.tinylog.Logger;

import app.eldanex.gui.AppWindow;
import app.utils.AppFeature;
import app.utils.AppInfo;
import app.tasks.ScheduledTask;
import t3.utils.export.ExportJob;
import t3.utils.export.config.model.enums.ExportFormat;
import t3.utils.export.format.ExportUnit;
import t3.utils.export.format.ExportUnitRunner;
import t3.utils.state.AbstractQueryBuilder;

/**
 * A saved export: its units (each a source written in a format) and the folder their files are
 * written to, one file a unit named after the source's collection. Runs in the background.
 */
public final class ExportTask extends TaskHandle {

    private static final int VERSION = 1;
    private static final String TYPE = "ExportTask";

    private final ExportJob job;
    private final String targetFolder;

    public ExportTask(String name, ExportJob job, String targetFolder) {
        super(name);
        this.job = job;
        this.targetFolder = targetFolder;
    }

    /**
     * Reads what {@link #toMap()} wrote: the target folder and the units.
     */
    public ExportTask(Map map) {
        super(map);
        this.targetFolder = (String) map.get("targetFolder");
        List<ExportUnit> units = new java.util.ArrayList<>();
        for (Object unit : (List) map.getOrDefault("units", List.of())) {
            units.add(ExportUnit.fromMap((Map) unit));
        }
        this.job = new ExportJob(units);
    }

    @Override
    public ScheduledTask getType() {
        return ScheduledTask.EXPORT;
    }

    public String getTargetFolder() {
        return targetFolder;
    }

    @Override
    public boolean isReady() {
        return targetFolder != null && !targetFolder.isBlank() && !job.getExportUnits().isEmpty();
    }

    /**
     * @return The file the unit is written to
     */
    public Path targetOf(ExportUnit unit) {
        return ExportUnitRunner.targetOf(unit, Paths.get(targetFolder));
    }

    @Override
    public void execute(boolean appendResults) {
        if (!isExecutable()) {
            return;
        }
        for (ExportUnit unit : job.getExportUnits()) {
            // As in the export editor, a unit runs only when the licence has the features it needs.
            if (!((Set<AppFeature>) unit.getAppFeatures()).stream().allMatch(f -> AppInfo.checkFeature(AppWindow.getShell(), f))) {
                continue;
            }
            Path file = targetOf(unit);
            Object name = unit.getFormat() == ExportFormat.COLLECTION ? unit.getTarget().getDisplayText() : file;
            AppWindow.getInstance().runTask(() -> {
                try {
                    long count = ExportUnitRunner.run(unit, file);
                    Logger.info(count + " documents exported to " + name);
                } catch (Exception e) {
                    Logger.error(e, "Export to " + name + " failed");
                }
            }, "Export to " + (name == file ? file.getFileName() : name), getName());
        }
        markExecuted();
    }

    @Override
    public String describe() {
        StringBuilder sb = new StringBuilder("Export to ").append(targetFolder);
        for (ExportUnit unit : job.getExportUnits()) {
            sb.append(String.format("%n%s.%s as %s%s", unit.getSource().getDatabaseName(), unit.getSource().getCollectionName(),
                    unit.getFormat(), unit.getFormat() == ExportFormat.COLLECTION ? " into " + unit.getTarget().getDisplayText() : ""));
        }
        return sb.toString();
    }

    @Override
    protected Map toMap() {
        Map map = super.toMap();
        map.put("version", VERSION);
        map.put("targetFolder", targetFolder);
        List<Map> units = new java.util.ArrayList<>();
        for (ExportUnit unit : job.getExportUnits()) {
            units.add(unit.toMap());
        }
        map.put("units", units);
        return map;
    }

    @Override
    public TaskHandle copy() {
        return new ExportTask(getName(), new ExportJob(job.getExportUnits()), targetFolder);
    }

    @Override
    public AbstractQueryBuilder createSerializer() {
        AbstractQueryBuilder state = new AbstractQueryBuilder() {
            @Override
            public String getType() {
                return TYPE;
            }
        };
        state.put("exportTaskMap", toMap());
        return state;
    }
}

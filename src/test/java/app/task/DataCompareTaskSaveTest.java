package app.task;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.lang.reflect.Field;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import app.compare.ui.DataCompareSession;
import app.comparison.CollectionConfig;
import app.comparison.ComparisonConfig;
import app.comparison.FieldScope;
import t3.eldanex.gui.schema.CollectionInfo;
import t3.eldanex.gui.schema.SchemaUnit;
import t3.eldanex.gui.schema.SourceRef;
import t3.utils.export.TransferJob;

/**
 * A Data Compare &amp; Sync task survives a restart: its comparisons are written to tasks.xml as
 * "DCSUnit" units and read back through {@link ExportUnit#fromMap}. Reschema and SQL import tasks
 * are read back as their own kinds with what they saved.
 */
class DataCompareTaskSaveTest {

    @TempDir
    Path home;

    @Test
    void compareTaskIsReadBackWithItsComparisons() throws Exception {
        // user.home points at this test's temporary folder, so saving writes there and not into
        // the real home.
        System.setProperty("user.home", home.toString());
        Field instance = TaskManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        // Clearing the singleton makes getInstance build a fresh manager.
        instance.set(null, null);
        UUID connection = UUID.randomUUID();
        ComparisonConfig config = new ComparisonConfig(new CollectionConfig(connection, "shop", "src", "{}", "{}"),
                new CollectionConfig(connection, "shop", "trg", "{}", "{}"), true, null, FieldScope.ALL_FIELDS, null, null);
        DataCompareTask task = new DataCompareTask("Shop", new DataCompareSession(List.of(config)));
        assertTrue(TaskManager.getInstance().save(task));

        // A second fresh manager has nothing in memory, so findTask has to read the task back from
        // what was saved.
        instance.set(null, null);
        TaskHandle readBack = TaskManager.getInstance().findTask(task.getId(), null);
        assertTrue(readBack instanceof DataCompareTask, String.valueOf(readBack));
        assertEquals(task.describe(), readBack.describe());
        // Both sides use one connection, and it is listed only once.
        assertEquals(List.of(connection), readBack.getSourceIds());
    }

    @Test
    void reschemaAndSqlImportTasksAreReadBack() throws Exception {
        System.setProperty("user.home", home.toString());
        Field instance = TaskManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        SchemaUnit unit = new SchemaUnit(new SourceRef(UUID.randomUUID(), "crm", "people"));
        // A target collection with no connection id must still save and read back.
        unit.getTargetCollections().add(new CollectionInfo(null, "crm", "cities"));
        TaskHandle reschema = new ReschemaTask("split",
                Map.of("id", UUID.randomUUID(), "units", new ArrayList<>(List.of(unit.toMap()))));
        TaskHandle sqlImport = new SqlImportTask("SQL file", new TransferJob(new ArrayList<>()));
        assertTrue(TaskManager.getInstance().save(reschema) && TaskManager.getInstance().save(sqlImport));

        instance.set(null, null);
        for (TaskHandle task : List.of(reschema, sqlImport)) {
            TaskHandle readBack = TaskManager.getInstance().findTask(task.getId(), null);
            assertEquals(task.getClass(), readBack.getClass());
            // Map equality checks everything the task saved, not only its description.
            assertEquals(task.toMap(), readBack.toMap());
            assertEquals(task.describe(), readBack.describe());
        }
    }
}

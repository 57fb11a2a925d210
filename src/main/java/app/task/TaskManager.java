package app.task;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Instant;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;
import java.util.function.Function;

import org.pmw.tinylog.Logger;

import com.thoughtworks.xstream.XStream;

import app.tasks.ScheduledTask;
import app.utils.AppFeature;
import app.utils.AppInfo;
import app.utils.AppPaths;
import app.utils.XStreamFactory;

/**
 * Holds the saved tasks and task folders, keeps them in the file "tasks.xml" and runs the scheduled
 * tasks when they are due (only while the licence includes task scheduling).
 * <p>
 * Tasks that this build can't read are listed as failed to load ({@link InvalidTask}) and kept as
 * they were saved, so no task is lost.
 * </p>
 */
public final class TaskManager {

    private static final String FILE_NAME = "tasks.xml";

    private static volatile TaskManager instance;

    /**
     * Readers of the saved kinds, by kind.
     */
    private static final Map<ScheduledTask, Function<Map, TaskHandle>> READERS = new java.util.EnumMap<>(Map.of(
            ScheduledTask.FOLDER, TaskFolder::new,
            ScheduledTask.INTELLISHELL_SCRIPT, IntelliShellScriptTask::fromMap,
            ScheduledTask.MIGRATION_TO_SQL, MigrationToSqlTask::fromMap,
            ScheduledTask.DATA_MASKING, m -> init(new DataMaskingTask(m)),
            ScheduledTask.BSON_ARCHIVE_IMPORT, m -> init(new BsonArchiveImportTask(m)),
            ScheduledTask.BSON_FOLDER_IMPORT, m -> init(new BsonFolderImportTask(m)),
            ScheduledTask.EXPORT, m -> init(new ExportTask(m)),
            ScheduledTask.JSON_IMPORT, m -> init(new JsonImportTask(m)),
            ScheduledTask.CSV_IMPORT, m -> init(new CsvImportTask(m)),
            ScheduledTask.COLLECTION_IMPORT, m -> init(new MongoCollectionImportTask(m))));

    static {
        READERS.put(ScheduledTask.DCS, m -> init(new DataCompareTask(m)));
        READERS.put(ScheduledTask.MIGRATION_FROM_SQL, MigrationFromSqlTask::fromMap);
        READERS.put(ScheduledTask.RESCHEMA, m -> init(new ReschemaTask(m)));
        READERS.put(ScheduledTask.SQL_IMPORT, m -> init(new SqlImportTask(m)));
    }

    private final Path file;
    private final Map<UUID, TaskHandle> tasks = new LinkedHashMap<>();
    private ScheduledExecutorService scheduler;
    private boolean readFailed;

    private TaskManager(Path file) {
        this.file = file;
        load();
    }

    public static TaskManager getInstance() {
        if (instance == null) {
            synchronized (TaskManager.class) {
                if (instance == null) {
                    instance = new TaskManager(AppPaths.resolve(FILE_NAME));
                }
            }
        }
        return instance;
    }

    private static TaskHandle init(TaskHandle task) {
        task.initialize();
        return task;
    }

    private static XStream xStream() {
        XStream x = XStreamFactory.newXStream();
        ScheduleFrequency.registerConverters(x);
        return x;
    }

    private synchronized void load() {
        if (file == null || !Files.isRegularFile(file)) {
            return;
        }
        try (InputStream in = Files.newInputStream(file)) {
            for (Object o : (List) xStream().fromXML(in)) {
                Map map = (Map) o;
                ScheduledTask type = ScheduledTask.fromType((String) map.get("type"));
                Function<Map, TaskHandle> reader = READERS.get(type);
                TaskHandle task = null;
                if (reader != null) {
                    try {
                        task = reader.apply(map);
                    } catch (RuntimeException e) {
                        Logger.error(e, "Cannot read task " + map.get("name"));
                    }
                }
                if (task == null) {
                    task = new InvalidTask(map);
                }
                tasks.put(task.getId(), task);
            }
        } catch (IOException | RuntimeException e) {
            readFailed = true;
            Logger.error(e, "Cannot read the tasks from " + file);
        }
    }

    private synchronized boolean writeFile() {
        if (file == null || readFailed) {
            return false;
        }
        List<Map> maps = new ArrayList<>();
        tasks.values().forEach(t -> maps.add(t.toMap()));
        try {
            // Made before the file is opened: a task that can't be written leaves the file as it was.
            ByteArrayOutputStream xml = new ByteArrayOutputStream();
            xStream().toXML(maps, xml);
            Files.createDirectories(file.toAbsolutePath().getParent());
            Files.write(file, xml.toByteArray());
            return true;
        } catch (IOException | RuntimeException e) {
            Logger.error(e, "Cannot write the tasks to " + file);
            return false;
        }
    }

    /**
     * Adds the task, or replaces the saved task with the same ID, and writes the file.
     *
     * @return {@code true} if the file was written; if not, the saved tasks stay as they were
     */
    public synchronized boolean save(TaskHandle task) {
        TaskHandle saved = tasks.put(task.getId(), task);
        if (writeFile()) {
            return true;
        }
        if (saved == null) {
            tasks.remove(task.getId());
        } else {
            tasks.put(task.getId(), saved);
        }
        return false;
    }

    /**
     * @param folderId The folder, {@code null} for the top of the tree
     * @return The tasks and folders directly in the folder
     */
    public synchronized List<TaskHandle> childrenOf(UUID folderId) {
        List<TaskHandle> children = new ArrayList<>();
        for (TaskHandle t : tasks.values()) {
            if (Objects.equals(t.getFolderId(), folderId)) {
                children.add(t);
            }
        }
        return children;
    }

    /**
     * @return The task with the given ID, else the first with the given name, else {@code null}
     */
    public synchronized TaskHandle findTask(UUID id, String name) {
        if (id != null && tasks.containsKey(id)) {
            return tasks.get(id);
        }
        return name == null ? null
                : tasks.values().stream().filter(t -> name.equals(t.getName())).findFirst().orElse(null);
    }

    /**
     * @return The name of the task with the given ID, empty when there is none
     */
    public synchronized String getJobName(UUID id) {
        TaskHandle t = id == null ? null : tasks.get(id);
        return t == null || t.getName() == null ? "" : t.getName();
    }

    /**
     * Deletes the task; a folder is deleted with everything in it.
     */
    public synchronized void delete(TaskHandle task) {
        removeTree(task.getId());
        writeFile();
    }

    private void removeTree(UUID id) {
        tasks.remove(id);
        for (TaskHandle child : childrenOf(id)) {
            removeTree(child.getId());
        }
    }

    /**
     * Renames the task.
     *
     * @throws IOException When another task in the same folder has the name
     */
    public synchronized void rename(TaskHandle task, String newName) throws IOException {
        String name = newName.trim();
        for (TaskHandle sibling : childrenOf(task.getFolderId())) {
            if (!sibling.getId().equals(task.getId()) && name.equalsIgnoreCase(sibling.getName())) {
                throw new IOException("A task or folder named \"" + name + "\" already exists in this folder.");
            }
        }
        task.setName(name);
        tasks.put(task.getId(), task);
        if (!writeFile()) {
            throw new IOException("The tasks could not be saved.");
        }
    }

    /**
     * Runs, through the given runner, every task whose schedule matches the minute of the given
     * instant; nothing runs when the licence doesn't include task scheduling.
     *
     * @return The tasks that were due
     */
    public List<TaskHandle> runDueTasks(Instant now, Consumer<TaskHandle> runner) {
        List<TaskHandle> due = new ArrayList<>();
        if (!AppInfo.hasFeature(AppFeature.TASK_SCHEDULING)) {
            return due;
        }
        Instant minute = now.truncatedTo(ChronoUnit.MINUTES);
        synchronized (this) {
            for (TaskHandle t : tasks.values()) {
                if (t.getSchedule() != null && t.getSchedule().matches(minute.atZone(t.getSchedule().getZone()))) {
                    due.add(t);
                }
            }
        }
        for (TaskHandle t : due) {
            Logger.info("Running scheduled task " + t.getName());
            runner.accept(t);
            t.markExecuted();
        }
        return due;
    }

    /**
     * Starts checking once a minute, at the start of each minute, for due tasks, which are run by
     * the given runner (e.g. on the UI thread with results appended).
     */
    public synchronized void startScheduler(Consumer<TaskHandle> runner) {
        if (scheduler != null) {
            return;
        }
        scheduler = Executors.newSingleThreadScheduledExecutor(r -> {
            Thread t = new Thread(r, "task-scheduler");
            t.setDaemon(true);
            return t;
        });
        long delay = 60_000 - System.currentTimeMillis() % 60_000;
        scheduler.scheduleAtFixedRate(() -> {
            try {
                runDueTasks(Instant.now(), runner);
            } catch (RuntimeException e) {
                Logger.error(e, "Scheduled task run failed");
            }
        }, delay, 60_000, TimeUnit.MILLISECONDS);
    }

    /**
     * Stops checking for due tasks.
     */
    public synchronized void stopScheduler() {
        if (scheduler != null) {
            scheduler.shutdownNow();
            scheduler = null;
        }
    }
}

package app.task;

import java.time.Instant;
import java.time.ZonedDateTime;
import java.time.temporal.ChronoUnit;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.eclipse.swt.widgets.Shell;

import app.resource.TypeDescriptor;
import app.tasks.ScheduledTask;
import app.utils.connman.ConnectionManager2;
import t3.utils.ar.tabs.EditorContainer;
import t3.utils.event.handler.TaskEventHandler;
import t3.utils.gui.icons.IconKey;
import t3.utils.state.AbstractQueryBuilder;

/**
 * A saved task (import, export, migration, script ...) or task folder, as the task list and the
 * explorer tree show it: its ID, name, folder and optional schedule, saved as a map by
 * {@link TaskManager}. Subclasses hold the job and run it.
 */
public abstract class TaskHandle {

    /**
     * How far ahead {@link #getScheduledTime()} looks for the next run.
     */
    private static final long LOOKAHEAD_MINUTES = 366L * 24 * 60;

    private UUID id;
    private String name;
    private UUID folderId;
    private Schedule schedule;
    private Instant scheduledTime;
    private boolean executed;

    protected TaskHandle(String name) {
        this.id = UUID.randomUUID();
        this.name = name;
    }

    /**
     * Reads what {@link #toMap()} wrote; a map without ID gets a new one.
     */
    protected TaskHandle(Map map) {
        Object idValue = map.get("id");
        // A saved ID is kept so the task's key stays the same after reloading. UUID.fromString
        // throws on malformed text.
        this.id = idValue == null ? UUID.randomUUID() : UUID.fromString(String.valueOf(idValue));
        this.name = (String) map.get("name");
        Object folder = map.get("folderId");
        // toMap writes "" for no folder. Both that and a missing key mean the top level.
        this.folderId = folder == null || String.valueOf(folder).isEmpty() ? null : UUID.fromString(String.valueOf(folder));
        // An unknown schedule type reads as null. scheduledTime is left unset here; initialize
        // sets it.
        this.schedule = Schedule.fromMap((Map) map.get("schedule"));
    }

    /**
     * Finishes a task built by a factory method: works out when it runs next.
     */
    protected void initialize() {
        // Factories call this after the map constructor, which leaves the next run unset.
        scheduledTime = nextRun(Instant.now());
    }

    /**
     * @return The task as a map, read back by the {@code fromMap} methods of the kinds
     */
    protected Map toMap() {
        Map map = new HashMap();
        map.put("id", id.toString());
        map.put("name", name);
        map.put("type", getType().getType());
        // No folder is written as "", which the map constructor reads back as null.
        map.put("folderId", folderId == null ? "" : folderId.toString());
        // Without a schedule no key is written, and reading it back gives null.
        if (schedule != null) {
            map.put("schedule", schedule.toMap());
        }
        return map;
    }

    /**
     * @return The kind of task
     */
    public abstract ScheduledTask getType();

    public TypeDescriptor getTypeInfo() {
        return getType();
    }

    /**
     * Runs the task.
     *
     * @param appendResults {@code true} to add the results to those of earlier runs
     */
    public abstract void execute(boolean appendResults);

    /**
     * Hands the task to the given handler, which opens or runs it; kinds that are handed on
     * override this.
     */
    public void accept(TaskEventHandler handler) {
    }

    /**
     * @return The task's job in words
     */
    public abstract String describe();

    /**
     * @return A new task with the same job and name, under a new ID
     */
    public abstract TaskHandle copy();

    /**
     * @return The saved state of the task's editor tab
     */
    public abstract AbstractQueryBuilder createSerializer();

    /**
     * @return The task itself, typed by the subclasses
     */
    public TaskHandle getParent() {
        return this;
    }

    public UUID getId() {
        return id;
    }

    /**
     * @return The ID as text, the task's key in the explorer tree
     */
    public String getKey() {
        return id.toString();
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * @return The folder that holds the task, {@code null} at the top
     */
    public UUID getFolderId() {
        return folderId;
    }

    public void setFolderId(UUID folderId) {
        this.folderId = folderId;
    }

    public String getDescription() {
        return getType().getDescription();
    }

    public IconKey getIcon() {
        return getType().getIcon();
    }

    public boolean isFolder() {
        return false;
    }

    /**
     * @return {@code true} if the task opens in a tab of its own; folders don't
     */
    public boolean isOpenable() {
        return !isFolder();
    }

    /**
     * Opens the task in a tab of the given tabs (in the document tabs when those are gone).
     */
    public void showIn(EditorContainer tabs) {
        app.eldanex.gui.TaskEvents.getInstance().openTask(tabs, -1, this);
    }

    /**
     * @return {@code true} if the name can be edited in place in the task tree
     */
    public boolean isEditable() {
        // Only folders are renamed in place.
        return isFolder();
    }

    public Schedule getSchedule() {
        return schedule;
    }

    public void setSchedule(Schedule schedule) {
        this.schedule = schedule;
        // The next run is worked out again at once. A null schedule gives null.
        scheduledTime = nextRun(Instant.now());
    }

    public boolean isUnscheduled() {
        return schedule == null;
    }

    /**
     * @return When the task runs next, {@code null} without schedule or when it doesn't run within
     * a year
     */
    public Instant getScheduledTime() {
        // A next run that has passed is worked out again when read, not when the task runs.
        if (scheduledTime != null && scheduledTime.isBefore(Instant.now())) {
            scheduledTime = nextRun(Instant.now());
        }
        return scheduledTime;
    }

    /**
     * @return The first whole minute after the given instant at which the schedule matches
     */
    Instant nextRun(Instant after) {
        if (schedule == null) {
            return null;
        }
        // Starts at the next whole minute, so the given minute never counts. 09:30:15 gives
        // 09:31:00 first, and so does 09:30:00.
        ZonedDateTime t = after.atZone(schedule.getZone()).truncatedTo(ChronoUnit.MINUTES).plusMinutes(1);
        // Up to 366 days of minutes (527,040 checks). plusMinutes steps on the instant timeline,
        // so minutes skipped by a daylight-saving change are never tried and repeated ones are
        // tried twice. A schedule that never matches costs the full scan.
        for (long i = 0; i < LOOKAHEAD_MINUTES; i++, t = t.plusMinutes(1)) {
            if (schedule.matches(t)) {
                return t.toInstant();
            }
        }
        return null;
    }

    /**
     * @return The IDs of the connections the task reads from
     */
    public List getSourceIds() {
        return Collections.emptyList();
    }

    /**
     * @return The IDs of the connections the task needs
     */
    public List getDependencies() {
        // Kinds may need more connections than they read. By default these are the same.
        return getSourceIds();
    }

    /**
     * @return {@code true} if every connection the task needs still exists
     */
    public boolean isSourceAvailable() {
        for (Object id : getDependencies()) {
            // Each entry is cast to UUID. An empty list passes.
            if (ConnectionManager2.getInstance().getConnection((UUID) id) == null) {
                return false;
            }
        }
        return true;
    }

    /**
     * @return {@code true} if the task's settings are complete
     */
    public boolean isReady() {
        return true;
    }

    /**
     * @return {@code true} if the task can run: complete and its connections exist
     */
    public boolean isExecutable() {
        // Both checks run before every execute of the import and migration kinds.
        return isReady() && isSourceAvailable();
    }

    /**
     * @return {@code true} if the task can be handed on to run or open
     */
    public boolean isSubmittable() {
        return isReady();
    }

    public boolean hasRunnableSubtask() {
        return false;
    }

    public boolean allSubtasksValid() {
        return true;
    }

    /**
     * @return {@code true} once the task ran in this session, so there are results to show
     */
    public boolean hasResultView() {
        // Not saved by toMap, so this is false again after a reload.
        return executed;
    }

    /**
     * Marks that the task ran in this session.
     */
    void markExecuted() {
        // Package-private, so only kinds in this package mark a run.
        executed = true;
    }

    /**
     * Shows the results of the task's last run; kinds with a result view override this.
     */
    public void openResultView(EditorContainer container) {
    }

    /**
     * Shows the options of the task's kind; kinds with options override this.
     */
    public void showOptions(Shell shell) {
    }

    /**
     * Readies the task before it runs, e.g. by asking for missing input.
     */
    public void prepare(Shell shell) {
    }

    /**
     * @return {@code true} if the user agrees to run the task now
     */
    public boolean confirmExecution(Shell shell) {
        return true;
    }

    /**
     * @return {@code true} if the user agrees to the task running on its schedule
     */
    public boolean confirmScheduling(Shell shell) {
        return true;
    }

    @Override
    public String toString() {
        return name;
    }
}

package app.task;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.pmw.tinylog.Logger;

import app.tasks.ScheduledTask;
import t3.utils.state.AbstractQueryBuilder;

/**
 * A saved task that can't be read (a kind this build doesn't know, or settings it can't parse). It
 * is listed as "Failed to load" under its saved name and folder, never runs, and is written back
 * to tasks.xml as it was saved; only its ID, name and folder follow moves in the task tree.
 */
public class InvalidTask extends TaskHandle {

    private final Map saved;

    InvalidTask(Map map) {
        super(readable(map));
        this.saved = map;
    }

    /**
     * @return The ID, name and folder of the saved map where they can be read; no schedule, since
     * the task doesn't run
     */
    private static Map readable(Map map) {
        Map fields = new HashMap();
        for (String key : new String[] {"id", "folderId"}) {
            try {
                Object value = map.get(key);
                if (value != null && !String.valueOf(value).isEmpty()) {
                    fields.put(key, UUID.fromString(String.valueOf(value)).toString());
                }
            } catch (IllegalArgumentException e) {
                Logger.warn("Invalid " + key + " of unreadable task " + map.get("name"));
            }
        }
        if (map.get("name") != null) {
            fields.put("name", String.valueOf(map.get("name")));
        }
        return fields;
    }

    @Override
    protected Map toMap() {
        Map map = new HashMap(saved);
        map.put("id", getId().toString());
        map.put("name", getName());
        map.put("folderId", getFolderId() == null ? "" : getFolderId().toString());
        return map;
    }

    @Override
    public ScheduledTask getType() {
        return ScheduledTask.FAILED_TO_LOAD;
    }

    @Override
    public void execute(boolean appendResults) {
        Logger.warn("Task " + getName() + " could not be loaded and doesn't run");
    }

    @Override
    public String describe() {
        return "The task (saved kind \"" + saved.get("type") + "\") could not be loaded.";
    }

    @Override
    public TaskHandle copy() {
        Map map = new HashMap(saved);
        map.remove("id");
        return new InvalidTask(map);
    }

    @Override
    public AbstractQueryBuilder createSerializer() {
        return new InvalidTaskType(this);
    }

    @Override
    public boolean isOpenable() {
        return false;
    }

    @Override
    public boolean isReady() {
        return false;
    }
}

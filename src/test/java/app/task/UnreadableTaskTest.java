package app.task;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.OutputStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.bson.BasicBSONObject;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import app.tasks.ScheduledTask;
import app.utils.XStreamFactory;

/**
 * A task in tasks.xml that this build can't read is listed as failed to load, doesn't run, is
 * written back as it was saved and can be removed; a task that can't be written leaves the saved
 * tasks as they were.
 */
class UnreadableTaskTest {

    @TempDir
    Path home;

    @Test
    void unreadableTaskIsListedKeptAndRemovable() throws Exception {
        System.setProperty("user.home", home.toString());
        Field instance = TaskManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        UUID id = UUID.randomUUID();
        Map saved = new HashMap(Map.of("id", id.toString(), "name", "Old job", "type", "futureKind",
                "folderId", "", "settings", "kept"));
        Path file = home.resolve(".3T").resolve("tasks.xml");
        Files.createDirectories(file.getParent());
        try (OutputStream out = Files.newOutputStream(file)) {
            XStreamFactory.newXStream().toXML(new ArrayList(List.of(saved)), out);
        }

        instance.set(null, null);
        TaskHandle task = TaskManager.getInstance().findTask(id, null);
        assertEquals(ScheduledTask.FAILED_TO_LOAD, task.getType());
        assertEquals("Old job", task.getName());
        assertFalse(task.isExecutable());
        assertEquals(List.of(task), TaskManager.getInstance().childrenOf(null));

        assertTrue(TaskManager.getInstance().save(new TaskFolder("Other")));
        instance.set(null, null);
        assertEquals("kept", TaskManager.getInstance().findTask(id, null).toMap().get("settings"));
        assertEquals("futureKind", TaskManager.getInstance().findTask(id, null).toMap().get("type"));

        TaskHandle unwritable = new InvalidTask(new HashMap(Map.of("name", "Bad", "settings", new BasicBSONObject())));
        String written = Files.readString(file);
        assertFalse(TaskManager.getInstance().save(unwritable));
        assertEquals(written, Files.readString(file));
        assertTrue(TaskManager.getInstance().save(new TaskFolder("Third")));
        instance.set(null, null);
        assertEquals(3, TaskManager.getInstance().childrenOf(null).size());
        assertNull(TaskManager.getInstance().findTask(unwritable.getId(), null));

        TaskManager.getInstance().delete(TaskManager.getInstance().findTask(id, null));
        instance.set(null, null);
        assertNull(TaskManager.getInstance().findTask(id, null));
    }

    @Test
    void unreadableFileIsNotOverwritten() throws Exception {
        System.setProperty("user.home", home.toString());
        Field instance = TaskManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        Path file = home.resolve(".3T").resolve("tasks.xml");
        Files.createDirectories(file.getParent());
        Files.writeString(file, "<list><map>");

        instance.set(null, null);
        assertFalse(TaskManager.getInstance().save(new TaskFolder("New")));
        assertEquals("<list><map>", Files.readString(file));
        instance.set(null, null);
    }
}

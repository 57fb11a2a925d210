package app.eldanex.gui.sqltab;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.lang.reflect.Field;
import java.nio.file.Path;
import java.time.Instant;
import java.util.List;
import java.util.UUID;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import t3.eldanex.gui.bookmarks.ItemManager;

/**
 * Saves SQL bookmarks through the item manager and reads them back as the program does after a
 * restart.
 */
class SqlBookmarkStoreTest {

    @TempDir
    static Path home;

    @BeforeAll
    static void useTempHome() {
        System.setProperty("user.home", home.toString());
    }

    /** Drops the loaded list, so the next access reads the file again. */
    private static BookmarkStore reload() throws Exception {
        // Clears the singleton through its field "instance", so renaming that field breaks this
        // helper.
        Field f = BookmarkStore.class.getDeclaredField("instance");
        f.setAccessible(true);
        f.set(null, null);
        return BookmarkStore.getInstance();
    }

    @Test
    void savedBookmarkIsReadBackAfterRestart() throws Exception {
        SqlBookmarkEntry entry = new SqlBookmarkEntry("SELECT name FROM users WHERE age > 30", Instant.now());
        entry.setName("Adults");
        entry.setId(UUID.randomUUID());
        // A project that no longer exists: the load moves the entry to the default project.
        entry.setProjectId(UUID.randomUUID());
        assertTrue(ItemManager.saveBookmark(entry, false));

        // A single item, because the temporary home starts with no saved bookmarks.
        List items = reload().copyItems();
        assertEquals(1, items.size());
        SqlBookmarkEntry read = (SqlBookmarkEntry) items.get(0);
        assertEquals(entry.getId(), read.getId());
        assertEquals("Adults", read.getName());
        assertEquals("SELECT name FROM users WHERE age > 30", read.getText());
        // The load replaced the unknown project id with the default project.
        assertEquals(ItemManager.getDefaultProjectId(), read.getProjectId());
        // Saving also puts the id in QUERY_ITEMS.
        assertTrue(ItemManager.QUERY_ITEMS.contains(entry.getId()));
    }
}

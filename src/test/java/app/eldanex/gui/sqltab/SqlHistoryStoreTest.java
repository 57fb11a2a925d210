package app.eldanex.gui.sqltab;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.lang.reflect.Field;
import java.nio.file.Path;
import java.time.Instant;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import app.utils.AppPaths;
import app.utils.JsonFiles;
import t3.eldanex.gui.bookmarks.Bookmark;

/**
 * The statements the SQL tab runs go into its history, which is read back, newest first, after a
 * restart and can be searched.
 */
class SqlHistoryStoreTest {

    @TempDir
    static Path home;

    @BeforeAll
    static void useTempHome() {
        System.setProperty("user.home", home.toString());
    }

    /** Drops the loaded history, so the next access reads the file again. */
    private static SqlHistoryStore reload() throws Exception {
        Field f = SqlHistoryStore.class.getDeclaredField("instance");
        f.setAccessible(true);
        f.set(null, null);
        return SqlHistoryStore.getInstance();
    }

    @Test
    void runStatementsAreReadBackNewestFirst() throws Exception {
        SqlHistoryStore history = reload();
        history.clearItems();
        assertTrue(history.add(new SqlBookmarkEntry("select * from users", Instant.ofEpochMilli(1000))));
        assertTrue(history.add(new SqlBookmarkEntry("select sum(qty) from orders", Instant.ofEpochMilli(2000))));
        // Running a statement again keeps one entry for it.
        assertTrue(history.add(new SqlBookmarkEntry("select * from users", Instant.ofEpochMilli(3000))));

        List<?> all = reload().search("");
        assertEquals(List.of("select * from users", "select sum(qty) from orders"),
                all.stream().map(o -> ((Bookmark) o).getText()).toList());
        List<?> found = reload().search("orders");
        assertEquals(1, found.size());
        assertEquals("select sum(qty) from orders", ((Bookmark) found.get(0)).getText());
    }

    @Test
    void aHistoryOverTheLimitKeepsItsNewestStatements() throws Exception {
        // eleven statements saved oldest first, as save writes them, over the default limit of 10
        List<Object> saved = new ArrayList<>();
        for (int i = 1; i <= 11; i++) {
            saved.add(new SqlBookmarkEntry("select " + i, Instant.ofEpochMilli(i * 1000L)).toMap());
        }
        JsonFiles.getInstance().writeMap(AppPaths.resolve("sql-history.settings"), Map.of("sqlqueries", saved));

        List<?> all = reload().search("");
        assertEquals(10, all.size());
        assertEquals("select 11", ((Bookmark) all.get(0)).getText());
    }
}

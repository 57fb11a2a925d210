package t3.eldanex.gui.bookmarks;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import app.utils.AppPaths;
import app.utils.JsonFiles;
import t3.utils.store.AppSettings;

/**
 * The files recently opened or saved in one kind of editor, newest first, kept in a JSON file
 * named by the store key (see {@link BookmarkKind}).
 */
public class BookmarkStore {

    private static final String FILES_KEY = "files";
    private static final int DEFAULT_MAX_SIZE = 10;

    private final String storeKey;

    public BookmarkStore(String storeKey) {
        this.storeKey = storeKey;
    }

    /**
     * @return The recent files, newest first
     */
    public List<String> getPaths() {
        // A null map, or a "files" value that is not a list, gives an empty list.
        Map m = JsonFiles.getInstance().readMap(getStoragePath());
        List<String> paths = new ArrayList<>();
        if (m != null && m.get(FILES_KEY) instanceof List) {
            for (Object o : (List) m.get(FILES_KEY)) {
                // Non-string entries are kept as their text; a null entry becomes the string
                // "null".
                paths.add(String.valueOf(o));
            }
        }
        return paths;
    }

    /**
     * Puts the given file at the top of the list, dropping the oldest files beyond the list size.
     *
     * @return {@code true} if the list was saved
     */
    public boolean addPath(String path) {
        if (path == null) {
            return false;
        }
        List<String> paths = getPaths();
        // Removing first keeps each path once: adding a path already listed moves it to the top.
        paths.remove(path);
        paths.add(0, path);
        int max = AppSettings.getInstance().getRecentListSize();
        // A list size setting of zero or less falls back to 10 entries.
        max = max <= 0 ? DEFAULT_MAX_SIZE : max;
        // Trimming from the end drops the oldest paths first.
        while (paths.size() > max) {
            paths.remove(paths.size() - 1);
        }
        Map m = new LinkedHashMap();
        m.put(FILES_KEY, paths);
        return JsonFiles.getInstance().writeMap(getStoragePath(), m);
    }

    /**
     * Same as {@link #addPath(String)}.
     */
    public boolean addRecentFile(String path) {
        return addPath(path);
    }

    private Path getStoragePath() {
        return AppPaths.getListPath(storeKey);
    }
}

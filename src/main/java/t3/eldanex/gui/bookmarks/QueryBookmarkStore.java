package t3.eldanex.gui.bookmarks;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.BiFunction;

import org.pmw.tinylog.Logger;

import app.resource.ResourceType;
import app.utils.AppPaths;

/**
 * The list of saved find and aggregation queries and of the folders that hold them and the other
 * saved entries, kept in the file "query-bookmark.settings".
 */
public class QueryBookmarkStore extends BookmarkList {

    /**
     * The order matters: the first type whose type string is a key of the map wins.
     */
    private static final List<ResourceType> TYPES = List.of(ResourceType.FOLDER, ResourceType.QUERY,
            ResourceType.AGGREGATION);

    private static volatile QueryBookmarkStore instance;

    private QueryBookmarkStore() {
    }

    /**
     * Double-checked locking; the volatile field makes sure other threads see the instance fully
     * built.
     */
    public static QueryBookmarkStore getInstance() {
        if (instance == null) {
            synchronized (QueryBookmarkStore.class) {
                if (instance == null) {
                    instance = new QueryBookmarkStore();
                }
            }
        }
        return instance;
    }

    @Override
    protected BookmarkLoadResult loadStore() {
        List maps = readItems();
        // No stored items gives an empty list with nothing to save.
        if (maps == null) {
            return new BookmarkLoadResult(new ArrayList<>(), false);
        }
        AtomicBoolean changed = new AtomicBoolean(false);
        List<Bookmark> entries = new ArrayList<>();
        for (Object o : maps) {
            Map m = (Map) o;
            // The type is the one whose type string is a key of the map.
            ResourceType type = TYPES.stream().filter(t -> m.containsKey(t.getSpecificTypeString()))
                    .findFirst().orElse(null);
            if (type == null) {
                // Dropping an entry marks the load as changed, so the file is rewritten without
                // it.
                Logger.warn("Dropped a saved query of unknown type: " + m.keySet());
                changed.set(true);
                continue;
            }
            // Each type's constructor builds the entry from its map and gets the shared flag,
            // which it can set when it repairs or converts the entry.
            entries.add((Bookmark) ((BiFunction<Map, AtomicBoolean, ?>) type.getConstructor()).apply(m, changed));
        }
        // Missing dates are checked before assignMissingDates fills them, so the filled dates get
        // saved.
        boolean missingDates = entries.stream().anyMatch(b -> b.getDate() == null);
        return new BookmarkLoadResult(assignMissingDates(entries), missingDates || changed.get());
    }

    @Override
    protected Path getStoragePath() {
        return AppPaths.resolveDataPath("query-bookmark.settings");
    }
}

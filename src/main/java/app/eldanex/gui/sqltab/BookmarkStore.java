/*
 * Loads the saved SQL bookmarks from the sql-bookmark.settings data file through one shared
 * instance. Each stored map is turned into an entry by SqlBookmarkEntry.fromMap, and entries are
 * repaired along the way. The result carries a flag that is raised by some of these repairs.
 */
package app.eldanex.gui.sqltab;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicBoolean;

import org.pmw.tinylog.Logger;

import t3.eldanex.gui.bookmarks.BookmarkList;
import t3.eldanex.gui.bookmarks.BookmarkLoadResult;
import t3.eldanex.gui.bookmarks.ItemManager;
import app.utils.AppPaths;

/**
 * Manages the saved list of SQL bookmark entries.
 */
@SuppressWarnings({ "rawtypes", "unchecked" })
public class BookmarkStore extends BookmarkList {

	// Volatile, so another thread never sees a half-built instance in the double-checked lock
	// below.
	private static volatile BookmarkStore instance;
	// Counts the blank names that SqlBookmarkEntry.fromMap replaced during the current load. It is
	// reset at the start of each load.
	static int blankNameCount;

	private BookmarkStore() {
		// singleton
	}

	public static BookmarkStore getInstance() {
		if (instance == null) {
			synchronized (BookmarkStore.class) {
				if (instance == null)
					instance = new BookmarkStore();
			}
		}
		return instance;
	}

	@Override
	protected BookmarkLoadResult loadStore() {
		// If nothing could be read, the result is an empty list with the flag false.
		List list = readItems();
		if (list == null)
			return new BookmarkLoadResult(new ArrayList<>(), false);

		List<SqlBookmarkEntry> bookmarkList = new ArrayList<>();
		blankNameCount = 0;
		AtomicBoolean changed = new AtomicBoolean(false);
		for (Object obj : list) {
			SqlBookmarkEntry entry = SqlBookmarkEntry.fromMap((Map) obj, changed);
			UUID uuid = entry.getProjectId();
			// A null project id counts as good, so it gets the default project without raising the
			// flag. An id naming no existing project also gets the default project, and raises the
			// flag.
			boolean uuidGood = uuid == null || ItemManager.PROJECTS.exists(uuid);
			if (uuid == null || !uuidGood) { //missing or invalid => reset UUID
				if (!uuidGood) {
					changed.set(true);
				}
				entry.setProjectId(ItemManager.getDefaultProjectId());
			}
			bookmarkList.add(entry);
		}
		boolean folderModified = bookmarkList.stream().anyMatch(bookmark -> bookmark.getName() == null);
		bookmarkList = assignMissingDates(bookmarkList);
		boolean needsNewFile = false;
		if (blankNameCount > 0) {
			needsNewFile = true;
			Logger.warn(blankNameCount + " blank script bookmark name converted");
		}
		// The flag is true if any blank name was replaced, any entry has no name, fromMap created
		// a new id, or a project was unknown.
		return new BookmarkLoadResult(bookmarkList, needsNewFile || folderModified || changed.get());
	}

	@Override
	protected Path getStoragePath() {
		return AppPaths.resolveDataPath("sql-bookmark.settings");
	}
}

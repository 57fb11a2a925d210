/*
 * Keeps recently run SQL queries in the sql-history.settings file under the sqlqueries key,
 * through one lazily created instance. Loading turns each stored map into an entry holding only
 * the query text and the date.
 */
package app.eldanex.gui.sqltab;

import java.time.Instant;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import t3.eldanex.gui.bookmarks.Bookmark;
import t3.eldanex.gui.bookmarks.RecentList;

public class SqlHistoryStore extends RecentList {

	private static SqlHistoryStore instance;

	private SqlHistoryStore() {
		// singleton
	}

	public static SqlHistoryStore getInstance() {
		if (instance == null) {
			instance = new SqlHistoryStore();
		}
		return instance;
	}

	@Override
	protected String getListKey() {
		return "sqlqueries";
	}

	@Override
	protected String getFileName() {
		return "sql-history.settings";
	}

	@Override
	protected List loadDefaultItems() {
		List list = readItems();
		// A null read is passed on as null, not as an empty list.
		if (list == null)
			return null;

		List<SqlBookmarkEntry> bookmarkList = new ArrayList<>();
		for (Object obj : list) {
			@SuppressWarnings("unchecked")
			Map<String, Object> map = (Map<String, Object>) obj;
			Object date = map.get(Bookmark.getDateKey());
			Instant instant = null;
			// A date stored as anything other than a Long stays null here and is left for
			// assignMissingDates.
			if (date instanceof Long)
				instant = Instant.ofEpochMilli(((Long) date).longValue());
			SqlBookmarkEntry entry = new SqlBookmarkEntry(String.valueOf(map.get(SqlBookmarkEntry.queryType().getSpecificTypeString())), instant);
			bookmarkList.add(entry);
		}
		return assignMissingDates(bookmarkList);
	}
}

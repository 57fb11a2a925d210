package app.eldanex.gui.sqltab;

import java.time.Instant;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicBoolean;

import org.apache.commons.lang3.StringUtils;

import t3.eldanex.gui.bookmarks.Bookmark;
import t3.eldanex.gui.bookmarks.ItemManager;
import app.resource.ResourceDetails;
import app.resource.ResourceType;
import app.resource.TypeDescriptor;

/**
 * Saved SQL query entry; the query text is passed to the superclass as its first constructor
 * argument, and the display name is set separately.
 */
public class SqlBookmarkEntry extends Bookmark {

	public SqlBookmarkEntry(String name, Instant date) {
		super(name, date);
	}

	@SuppressWarnings({ "rawtypes" })
	public SqlBookmarkEntry copy() {
		SqlBookmarkEntry bookmarkEntry = fromMap(toMap(), new AtomicBoolean());
		bookmarkEntry.setId(UUID.randomUUID());
		bookmarkEntry.setParentId((String) null);
		return bookmarkEntry;
	}

	/**
	 * A new entry with a new id that holds only the given query text; its name is set when it is
	 * saved. The flag is raised, as the entry is not stored yet.
	 */
	public static SqlBookmarkEntry copyOf(String text, AtomicBoolean changed) {
		SqlBookmarkEntry entry = new SqlBookmarkEntry(text, Instant.now());
		entry.setId(UUID.randomUUID());
		changed.set(true);
		return entry;
	}

	/**
	 * The kind under which SQL queries are shared, for the share menu.
	 */
	public static ResourceType getShareKey() {
		return queryType();
	}

	@SuppressWarnings({ "rawtypes" })
	public static SqlBookmarkEntry fromMap(Map map, AtomicBoolean changed) {
		Object date = map.get(getDateKey());
		Instant instant = null;
		// Dates stored as anything other than a Long (including absent) leave the entry undated.
		if (date instanceof Long) {
			instant = Instant.ofEpochMilli((Long) date);
		}
		// String.valueOf turns a missing query into the text "null" rather than throwing.
		String queryText = String.valueOf(map.get(queryType().getSpecificTypeString()));
		SqlBookmarkEntry entry = new SqlBookmarkEntry(queryText, instant);
		String name = String.valueOf(map.get(getNameKey()));
		// A missing name also becomes "null" via valueOf, which is not blank, so only empty or
		// whitespace names get the numbered placeholder.
		if (StringUtils.isBlank(name)) {
			BookmarkStore.blankNameCount++;
			name = "Acme Blank Bookmark Entry " + BookmarkStore.blankNameCount;
		}
		entry.setName(name);
		String id = (String) map.get(getProjectIdKey());
		// An empty id string is treated like a missing one; a malformed id makes UUID.fromString
		// throw and aborts the whole load.
		entry.setProjectId((id == null || id.isEmpty() ? null : UUID.fromString(id)));
		entry.setParentId((String) map.get(getParentIdKey()));
		entry.readAttributes(map);
		String uuid = (String) map.get(getIdKey());
		UUID uuidObj = (uuid == null || uuid.isEmpty() ? null : UUID.fromString(uuid));
		if (uuidObj == null) {
			uuidObj = UUID.randomUUID(); // missing uuid: create one and mark the list as changed
			changed.set(true);
		}
		entry.setId(uuidObj);
		return entry;
	}

	@Override
	public ItemManager getItemManager() {
		return ItemManager.QUERY_ITEMS;
	}

	@Override
	public ResourceType getResourceType() {
		return queryType();
	}

	public static ResourceType queryType() {
		return ResourceType.SQL_QUERY;
	}

	@Override
	public TypeDescriptor getTypeDescriptor() {
		return getResourceType();
	}

	@SuppressWarnings({ "rawtypes", "unchecked" })
	@Override
	public ResourceDetails duplicate() {
		// Returns a copy with a new uuid, so callers never mutate this entry.
		return copy();
	}
}

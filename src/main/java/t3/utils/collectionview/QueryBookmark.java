package t3.utils.collectionview;

import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import org.bson.Document;

import t3.eldanex.gui.bookmarks.Bookmark;
import t3.eldanex.gui.bookmarks.ItemManager;
import app.resource.ResourceDetails;
import app.resource.ResourceType;

/**
 * A saved find query: the filter under the key "query", and projection, sort, skip and limit
 * beside it, as the collection view's query bar holds them.
 */
public class QueryBookmark extends Bookmark {

    /**
     * @param json The query as a JSON document, e.g. {@code { query: "{}", projection: "{}" }}
     */
    public QueryBookmark(String json) {
        this(Document.parse(json), new AtomicBoolean());
    }

    private QueryBookmark(Map data, AtomicBoolean missingId) {
        super(data.get(queryType().getSpecificTypeString()) == null
                ? null : String.valueOf(data.get(queryType().getSpecificTypeString())), readDate(data));
        readEntry(this, data, missingId);
    }

    public static QueryBookmark fromMap(Map m, AtomicBoolean missingId) {
        return new QueryBookmark(m, missingId);
    }

    /**
     * @return All values of the query, as they are saved
     */
    public Map getData() {
        return toMap();
    }

    /**
     * @return The filter text
     */
    public String getFilter() {
        return getText();
    }

    public String getProjection() {
        return textOf("projection");
    }

    public String getSort() {
        return textOf("sort");
    }

    public int getSkip() {
        return numberOf("skip");
    }

    public int getLimit() {
        return numberOf("limit");
    }

    public boolean isAllowDiskUse() {
        return Boolean.TRUE.equals(getAttribute("allowDiskUse"));
    }

    /**
     * @return The collation as saved (a document or its JSON text), {@code null} without one
     */
    public Object getCollationSpec() {
        return getAttribute("collation");
    }

    private String textOf(String key) {
        Object o = getAttribute(key);
        return o == null ? "" : String.valueOf(o);
    }

    private int numberOf(String key) {
        Object o = getAttribute(key);
        if (o instanceof Number) {
            return ((Number) o).intValue();
        }
        return o == null || String.valueOf(o).isBlank() ? 0 : Integer.parseInt(String.valueOf(o).trim());
    }

    public static ResourceType queryType() {
        return ResourceType.QUERY;
    }

    @Override
    public ResourceType getResourceType() {
        return queryType();
    }

    @Override
    public ItemManager getItemManager() {
        return ItemManager.FIND;
    }

    @Override
    public ResourceDetails duplicate() {
        QueryBookmark copy = fromMap(toMap(), new AtomicBoolean());
        copy.setId(java.util.UUID.randomUUID());
        return copy;
    }
}

/*
 * Keeps the recent-query list as a lazily created singleton that stores QueryBookmark data in
 * query-history.settings. save writes each bookmark's data map under its list index as a string
 * key, and readItems reads those keys back in reverse index order. loadDefaultItems wraps each map
 * as a QueryBookmark built from its JSON and fills in missing dates. search returns a copy of the
 * list sorted newest first, optionally filtered by a substring match on string values.
 */
package t3.utils.collectionview;

import com.google.common.base.Strings;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.bson.Document;

import t3.eldanex.gui.bookmarks.Bookmark;
import t3.eldanex.gui.bookmarks.RecentList;
import app.utils.JsonFiles;

public class QueryHistory extends RecentList
{
    private static QueryHistory instance;

    private QueryHistory()
    {
    }

    public static QueryHistory getInstance()
    {
        if (instance == null)
        {
            instance = new QueryHistory();
        }
        return instance;
    }

    @Override
    protected String getListKey()
    {
        return null;
    }

    @Override
    protected String getFileName()
    {
        return "query-history.settings";
    }

    @Override
    protected List loadDefaultItems()
    {
        List urls = this.readItems();
        if (urls == null)
        {
            // When readItems returns null, this method returns null too rather than an empty list.
            return null;
        }
        List result = new ArrayList();
        urls.forEach(url -> {
            Document doc = new Document((Map)url);
            // Each stored map goes through Document.toJson, and the QueryBookmark is built from
            // that JSON text.
            QueryBookmark queryBookmark = new QueryBookmark(doc.toJson());
            result.add(queryBookmark);
        });

        return this.assignMissingDates(result);
    }

    @Override
    public List search(String text)
    {
        List response = this.copyItems();
        // The comparator puts b2 before b1, so later dates come first; the sort works on a copy
        // and leaves the stored list order alone.
        response.sort((Comparator<Bookmark>)(b1, b2) -> {
            return b2.getDate().compareTo(b1.getDate());
        });
        if (Strings.isNullOrEmpty(text))
        {
            return response;
        }

        List result = new ArrayList();
        for (Object entry : response)
        {
            QueryBookmark queryBookmark = (QueryBookmark)entry;
            Map dataMap = queryBookmark.getData();
            for (Object object : dataMap.entrySet())
            {
                Map.Entry dataEntry = (Map.Entry)object;
                // The date entry is skipped, so a search text that only appears in a bookmark's
                // date does not match it.
                if (Bookmark.getDateKey().equals(dataEntry.getKey()))
                {
                    continue;
                }

                Object value = dataEntry.getValue();
                // Matching is a case-sensitive substring test on String values only. The break
                // adds each bookmark at most once, even when several values match.
                if (value instanceof String && ((String)value).contains(text))
                {
                    result.add(entry);
                    break;
                }
            }
        }
        return result;
    }

    @Override
    protected List readItems()
    {
        Map cache = JsonFiles.getInstance().readMap(this.getStoragePath());
        if (cache == null)
        {
            return null;
        }
        List results = new ArrayList();
        // Items are stored under their index; read them from the highest index down.
        for (int i = cache.entrySet().size() - 1; 0 <= i; i--)
        {
            // The loop is bounded by the map's size: with three entries the keys tried are "2",
            // "1" and "0". A missing key is skipped, and a key above size - 1 is never read.
            Object urlElement = cache.get(Integer.toString(i));
            if (urlElement != null)
            {
                results.add((Map)urlElement);
            }
        }
        return results;
    }

    @Override
    protected boolean save()
    {
        // LinkedHashMap keeps insertion order, so the file lists keys from "0" upward in list
        // order. readItems then returns them reversed.
        Map cache = new LinkedHashMap();
        List items = this.copyItems();
        for (int i = 0; i < items.size(); i++)
        {
            QueryBookmark item = (QueryBookmark)items.get(i);
            cache.put(Integer.toString(i), item.getData());
        }
        // The result of the file write is returned as the result of save.
        return JsonFiles.getInstance().writeMap(this.getStoragePath(), cache);
    }
}

package t3.utils.views;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import t3.eldanex.gui.aggregation.AggregationBookmark;
import t3.eldanex.gui.bookmarks.RecentList;

/**
 * The history of aggregation queries, kept under the "aggregations" key of its own settings file:
 * the History tab of the query manager that aggregation sources open.
 */
public class AggregationHistory extends RecentList {

    private AggregationHistory() {
    }

    /**
     * @return The history as its file holds it now
     */
    public static AggregationHistory createDefault() {
        return new AggregationHistory();
    }

    @Override
    protected String getListKey() {
        return "aggregations";
    }

    @Override
    protected String getFileName() {
        return "aggregation-history.settings";
    }

    @Override
    protected List loadDefaultItems() {
        List stored = readItems();
        if (stored == null) {
            return null;
        }
        List<AggregationBookmark> entries = new ArrayList<>();
        for (Object m : stored) {
            entries.add(AggregationBookmark.fromMap((Map) m, new AtomicBoolean()));
        }
        return assignMissingDates(entries);
    }
}

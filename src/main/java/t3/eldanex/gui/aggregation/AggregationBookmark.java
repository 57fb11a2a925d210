package t3.eldanex.gui.aggregation;

import java.time.Instant;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicBoolean;

import t3.eldanex.gui.bookmarks.Bookmark;
import t3.eldanex.gui.bookmarks.ItemManager;
import app.resource.ResourceDetails;
import app.resource.ResourceType;

/**
 * A saved aggregation query; its content is the pipeline text.
 */
public class AggregationBookmark extends Bookmark {

    public AggregationBookmark(String pipeline, Instant date) {
        super(pipeline, date);
    }

    public static AggregationBookmark fromMap(Map m, AtomicBoolean missingId) {
        // The pipeline text is stored under the aggregation type's specific type string. A missing
        // entry gives a bookmark with null text.
        Object pipeline = m.get(queryType().getSpecificTypeString());
        AggregationBookmark b = new AggregationBookmark(pipeline == null ? null : String.valueOf(pipeline), readDate(m));
        return readEntry(b, m, missingId);
    }

    /** The resource type a shared aggregation bookmark is offered as. */
    public static ResourceType getShareType() {
        return queryType();
    }

    public static ResourceType queryType() {
        return ResourceType.AGGREGATION;
    }

    @Override
    public ResourceType getResourceType() {
        return queryType();
    }

    @Override
    public ItemManager getItemManager() {
        return ItemManager.AGGREGATION;
    }

    @Override
    public ResourceDetails duplicate() {
        // The copy is made by a round trip through the map and then gets a new random id, so it is
        // not taken for the original. The missing-id flag is discarded.
        AggregationBookmark copy = fromMap(toMap(), new AtomicBoolean());
        copy.setId(UUID.randomUUID());
        return copy;
    }
}

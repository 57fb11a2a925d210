package t3.utils.explain.plan;

import org.bson.Document;

import t3.utils.explain.PlanContext;
import t3.utils.explain.PlanNode;

/**
 * Stage that walks a range of an index (IXSCAN); the node the parser makes is
 * {@link t3.utils.explain.IxScanPlan}.
 */
public abstract class IndexScanPlan extends PlanNode {

    protected IndexScanPlan(PlanContext context, Document document) {
        super(context, document);
    }

    /**
     * True when the scan meets the keys in ascending order: a forward walk over an ascending first
     * key, or a backward walk over a descending one.
     */
    public boolean isAscending() {
        boolean forward = !"backward".equals(getDocument().get("direction"));
        Object keys = getDocument().get("keyPattern");
        boolean descendingKey = false;
        if (keys instanceof Document && !((Document) keys).isEmpty()) {
            Object first = ((Document) keys).values().iterator().next();
            descendingKey = first instanceof Number && ((Number) first).doubleValue() < 0;
        }
        return forward != descendingKey;
    }

    /** The index name. */
    @Override
    public String getDisplayName() {
        Object name = getDocument().get("indexName");
        return name == null ? getName() : String.valueOf(name);
    }

    /** Index keys passed on to the next stage. */
    public long getIndexDetails() {
        return getCount();
    }
}

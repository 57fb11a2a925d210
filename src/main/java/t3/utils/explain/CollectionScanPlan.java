package t3.utils.explain;

import org.bson.Document;

/**
 * Stage that reads the whole collection in natural or reverse order (COLLSCAN); the node the
 * parser makes is {@link t3.utils.explain.plans.CollectionScanPlan}.
 */
public abstract class CollectionScanPlan extends PlanNode {

    protected CollectionScanPlan(PlanContext context, Document document) {
        super(context, document);
    }

    /** True unless the scan runs backwards (direction "backward"). */
    public boolean isForward() {
        // A missing direction, or any value but "backward", counts as forward.
        return !"backward".equals(getDocument().get("direction"));
    }

    /** The collection name. */
    @Override
    public String getDisplayName() {
        // Shows the collection, not the stage name.
        return getContext().getCollectionName();
    }

    /** Documents read from the collection. */
    public long getDetails() {
        // Same figure as getDocsExamined, -1 when the explain had no statistics.
        return getDocsExamined();
    }

}

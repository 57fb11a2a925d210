package t3.utils.explain;

import java.util.List;

import org.bson.Document;

import t3.utils.explain.steps.GeoNear2DStep;

/**
 * Stage that returns documents by distance from a point (GEO_NEAR_2D, GEO_NEAR_2DSPHERE).
 */
public class GeoNear2DPlan extends PlanNode {

    public GeoNear2DPlan(PlanContext context, Document document) {
        super(context, document);
    }

    @Override
    public List<StageModel> getSteps() {
        return List.of(new GeoNear2DStep(this));
    }


    /**
     * Index keys examined: the stage's own figure, else the sum over the index scans it runs for
     * each search interval.
     */
    @Override
    public long getKeysExamined() {
        long own = super.getKeysExamined();
        if (own >= 0) {
            return own;
        }
        // Starts at -1 so the result stays -1 when no child reports keys. The first child found
        // lifts it to 0 before adding, so children with 4 and 6 give 10.
        long sum = -1;
        for (Box child : getChildren()) {
            // Children that are not plan nodes, or that lack the figure, are skipped.
            if (child instanceof PlanNode && ((PlanNode) child).getKeysExamined() >= 0) {
                sum = Math.max(sum, 0) + ((PlanNode) child).getKeysExamined();
            }
        }
        return sum;
    }
}

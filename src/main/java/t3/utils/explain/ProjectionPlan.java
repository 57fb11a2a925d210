/*
 * Plan node for a projection stage that shows as exactly one step, a SimpleProjectionStep wrapping
 * this node.
 */
package t3.utils.explain;

import java.util.List;

import org.bson.Document;

import t3.utils.explain.PlanContext;
import t3.utils.explain.PlanNode;
import t3.utils.explain.steps.SimpleProjectionStep;

public class ProjectionPlan extends PlanNode {

    public ProjectionPlan(PlanContext context, Document document) {
        super(context, document);
    }

    /**
     * Each call builds a new step inside an immutable one-element list.
     */
    @Override
    public List getSteps() {
        return List.of(new SimpleProjectionStep(this));
    }

}

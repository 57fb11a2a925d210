/*
 * Plan node for a skip stage, shown as a single SkipStep built over this node.
 */
package t3.utils.explain;

import java.util.List;

import org.bson.Document;

import t3.utils.explain.PlanContext;
import t3.utils.explain.PlanNode;
import t3.utils.explain.steps.SkipStep;

public class SkipPlan extends PlanNode {

    public SkipPlan(PlanContext context, Document document) {
        super(context, document);
    }

    /**
     * Each call builds a new step in an immutable list.
     */
    @Override
    public List getSteps() {
        return List.of(new SkipStep(this));
    }

}

package t3.utils.explain;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.bson.Document;
import org.junit.jupiter.api.Test;

import t3.utils.explain.steps.AggregationOperatorStep;
import t3.utils.explain.steps.FetchStep;
import t3.utils.explain.steps.FilterStep;
import t3.utils.explain.steps.IndexScanStep;
import t3.utils.explain.steps.UnknownStep;
import t3.utils.iotarget.IndexIOTarget;

/**
 * An explain result, as the server returns it, turned into the plan's stage tree.
 */
class ExplainPlanTest {

    private static Document findExplain() {
        Document ixscan = new Document("stage", "IXSCAN").append("nReturned", 3).append("executionTimeMillisEstimate", 1)
            .append("keysExamined", 4).append("indexName", "age_1").append("keyPattern", new Document("age", 1))
            .append("direction", "backward");
        Document fetch = new Document("stage", "FETCH").append("nReturned", 2).append("executionTimeMillisEstimate", 5)
            .append("docsExamined", 3).append("filter", new Document("name", new Document("$eq", "x")))
            .append("inputStage", ixscan);
        return new Document("queryPlanner", new Document("namespace", "shop.people")
                .append("winningPlan", new Document("stage", "FETCH")))
            .append("executionStats", new Document("executionSuccess", true).append("nReturned", 2)
                .append("executionTimeMillis", 7).append("executionStages", fetch))
            .append("ok", 1.0);
    }

    @Test
    void findExplainBecomesStageTree() {
        ExplainPlan context = ExplainPlan.create(findExplain(), null);

        Box fetch = context.getRoot();
        List<StageModel> steps = fetch.getStages();
        assertInstanceOf(FetchStep.class, steps.get(0));
        assertInstanceOf(FilterStep.class, steps.get(1));
        assertEquals(2, steps.get(0).getCount());
        assertEquals("people", steps.get(0).getIoTarget().getDisplayName());
        // the fetch stage added 5 - 1 ms on top of the index scan; only its first step shows it
        assertTrue(steps.get(0).isDefault());
        assertFalse(steps.get(1).isDefault());
        assertEquals(4, steps.get(0).getDurationMillis());
        assertEquals(List.of(steps.get(0)), steps.get(1).getInput());

        StageModel scan = fetch.getChildren().get(0).getStages().get(0);
        assertInstanceOf(IndexScanStep.class, scan);
        assertEquals(4, scan.getCount());
        assertInstanceOf(IndexIOTarget.class, scan.getIoTarget());
        assertEquals("age_1", scan.getIoTarget().getDisplayName());
        // a backward walk over an ascending key meets the keys in descending order
        assertFalse(((t3.utils.explain.plan.IndexScanPlan) scan.getPlan()).isAscending());
        assertEquals(List.of(scan), steps.get(0).getInput());

        assertEquals(7, context.getTotalMillis());
        assertFalse(context.isError());
        assertEquals("Filter\n  Fetch document (2) <- Collection people\n    Index scan (4) <- Index age_1\n",
            context.toText());
    }

    @Test
    void aggregationStagesFollowTheCursorPlan() {
        Document cursor = new Document("$cursor", new Document("queryPlanner",
            new Document("namespace", "shop.people").append("winningPlan", new Document("stage", "COLLSCAN"))));
        Document explain = new Document("stages", List.of(cursor,
            new Document("$group", new Document("_id", "$age")).append("nReturned", 5L),
            new Document("$weird", new Document())));

        Box last = ExplainPlan.create(explain, null).getRoot();
        StageModel weird = last.getStages().get(0);
        assertInstanceOf(AggregationOperatorStep.class, weird);
        assertEquals("$weird", weird.getTitle());
        Box group = last.getChildren().get(0);
        assertEquals("$group", group.getStages().get(0).getTitle());
        assertEquals(5, group.getCount());
        Box scan = group.getChildren().get(0);
        assertEquals("Collection scan", scan.getStages().get(0).getTitle());
        // the planner alone gives no statistics
        assertEquals(-1, scan.getStages().get(0).getDurationMillis());
    }

    @Test
    void unknownStageAndFailedRun() {
        Document explain = new Document("executionStats", new Document("executionSuccess", false)
                .append("executionStages", new Document("stage", "AND_HASH")))
            .append("ok", 1.0);
        ExplainPlan context = ExplainPlan.create(explain, null);
        assertInstanceOf(UnknownStep.class, context.getRoot().getStages().get(0));
        assertEquals("AND_HASH", context.getRoot().getStages().get(0).getTitle());
        assertTrue(context.isError());
        assertEquals(null, ExplainPlan.create(new Document(), null).getRoot());
    }
}

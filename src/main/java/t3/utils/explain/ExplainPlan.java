package t3.utils.explain;

import java.util.List;
import java.util.Map;

import org.bson.Document;

import app.utils.connman.Connection3;
import t3.utils.explain.steps.UnavailableStep;
import t3.utils.explain.steps.UnsupportedStep;

/**
 * The server's explain output for one query, parsed into a tree of plan stages ({@link Box}),
 * ready to be drawn.
 */
public class ExplainPlan {
    private final Document document;
    private final Connection3 server;
    private final Box root;

    private ExplainPlan(Document document, Connection3 server, Box root) {
        this.document = document;
        this.server = server;
        this.root = root;
    }

    /**
     * Parses an explain result: a find explain (queryPlanner / executionStats), an aggregation
     * explain (stages, or shards each with stages), a profiler entry's execStats, or the marker
     * {unavailableQueryPlan: true}. An empty document gives no plan.
     */
    public static ExplainPlan create(Document document, Connection3 server) {
        Document doc = document == null ? new Document() : document;
        return new ExplainPlan(doc, server, parse(doc));
    }

    static Box parse(Document doc) {
        if (doc.isEmpty()) {
            return null;
        }
        if (Boolean.TRUE.equals(doc.get("unavailableQueryPlan"))) {
            return new PlanNode(new PlanContext(null), new Document("stage", "Query plan\nnot available")) {
                @Override
                public List<StageModel> getSteps() {
                    return List.of(new UnavailableStep(this));
                }
            };
        }
        if (doc.get("stages") instanceof List) {
            return parsePipeline((List<?>) doc.get("stages"));
        }
        if (doc.get("shards") instanceof Document) {
            Box merge = new ShardMergePlan(new PlanContext(null), new Document("stage", "SHARD_MERGE"));
            for (Map.Entry<String, Object> shard : ((Document) doc.get("shards")).entrySet()) {
                if (shard.getValue() instanceof Document) {
                    Box shardRoot = parse((Document) shard.getValue());
                    if (shardRoot != null) {
                        merge.addChild(shardRoot);
                    }
                }
            }
            return merge;
        }
        PlanContext context = new PlanContext(namespaceOf(doc));
        Document stages = queryStages(doc);
        if (stages != null) {
            return context.createPlan(stages);
        }
        return new PlanNode(context, new Document("stage", "Unsupported\nexplain output")) {
            @Override
            public List<StageModel> getSteps() {
                return List.of(new UnsupportedStep(this));
            }
        };
    }

    /**
     * An aggregation pipeline's stages as a chain: the $cursor stage's query plan first, then each
     * operator with the previous stage as its input.
     */
    private static Box parsePipeline(List<?> stages) {
        Box previous = null;
        for (Object item : stages) {
            if (!(item instanceof Document) || ((Document) item).isEmpty()) {
                continue;
            }
            Document stage = (Document) item;
            String operator = stage.keySet().iterator().next();
            Box current;
            if (("$cursor".equals(operator) || "$query".equals(operator)) && stage.get(operator) instanceof Document) {
                current = parse((Document) stage.get(operator));
            } else {
                Document node = new Document("stage", operator);
                for (String key : List.of("nReturned", "executionTimeMillisEstimate")) {
                    if (stage.containsKey(key)) {
                        node.append(key, stage.get(key));
                    }
                }
                current = new PlanNode(new PlanContext(null), node);
            }
            if (current == null) {
                continue;
            }
            if (previous != null) {
                current.addChild(previous);
            }
            previous = current;
        }
        return previous;
    }

    /** The stage tree with statistics when the server ran the plan, else the winning plan. */
    private static Document queryStages(Document doc) {
        Document stats = doc.get("executionStats") instanceof Document ? (Document) doc.get("executionStats") : null;
        if (stats != null && stats.get("executionStages") instanceof Document
                && !(winningPlan(doc) != null && winningPlan(doc).containsKey("queryPlan"))) {
            return (Document) stats.get("executionStages");
        }
        Document winning = winningPlan(doc);
        if (winning != null) {
            return winning.get("queryPlan") instanceof Document ? (Document) winning.get("queryPlan") : winning;
        }
        if (doc.get("execStats") instanceof Document) {
            return (Document) doc.get("execStats");
        }
        return doc.get("stage") instanceof String ? doc : null;
    }

    private static Document winningPlan(Document doc) {
        Object planner = doc.get("queryPlanner");
        if (planner instanceof Document && ((Document) planner).get("winningPlan") instanceof Document) {
            return (Document) ((Document) planner).get("winningPlan");
        }
        return null;
    }

    private static String namespaceOf(Document doc) {
        Object planner = doc.get("queryPlanner");
        if (planner instanceof Document && ((Document) planner).get("namespace") != null) {
            return String.valueOf(((Document) planner).get("namespace"));
        }
        return doc.get("ns") == null ? null : String.valueOf(doc.get("ns"));
    }

    /** The explain output as the server returned it. */
    public Document getDocument() {
        return document;
    }

    /** The connection settings of the server that explained the query. */
    public Connection3 getServer() {
        return server;
    }

    /** The last stage of the plan (the one that returns the result), or null without a plan. */
    public Box getRoot() {
        return root;
    }

    /** True when the server reported that the explain or the explained run failed. */
    public boolean isError() {
        Object ok = document.get("ok");
        if (ok instanceof Number && ((Number) ok).doubleValue() != 1.0) {
            return true;
        }
        Object stats = document.get("executionStats");
        return stats instanceof Document && Boolean.FALSE.equals(((Document) stats).get("executionSuccess"));
    }

    /** Milliseconds the whole query took, or -1 when the explain did not run it. */
    public long getTotalMillis() {
        Object stats = document.get("executionStats");
        if (stats instanceof Document && ((Document) stats).get("executionTimeMillis") instanceof Number) {
            return ((Number) ((Document) stats).get("executionTimeMillis")).longValue();
        }
        if (document.get("millis") instanceof Number) {
            return ((Number) document.get("millis")).longValue();
        }
        return root == null ? -1L : root.getTimeMillis();
    }

    /**
     * The plan as indented text, the result stage first and each input below it, e.g.
     * "Fetch document (3)" over "Index scan (3)".
     */
    public String toText() {
        StringBuilder text = new StringBuilder();
        if (root != null) {
            appendBox(text, root, 0);
        }
        return text.toString();
    }

    private static void appendBox(StringBuilder text, Box box, int depth) {
        List<StageModel> steps = box.getStages();
        for (int i = steps.size() - 1; i >= 0; i--) {
            StageModel step = steps.get(i);
            text.append("  ".repeat(depth)).append(step);
            if (step.getCount() >= 0) {
                text.append(" (").append(step.getCount()).append(')');
            }
            IOTarget target = step.getIoTarget();
            if (target != null) {
                text.append(" <- ").append(target.getType()).append(' ').append(target.getDisplayName());
            }
            text.append('\n');
            depth++;
        }
        for (Box child : box.getChildren()) {
            appendBox(text, child, depth);
        }
    }
}

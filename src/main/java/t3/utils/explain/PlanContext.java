package t3.utils.explain;

import java.util.List;

import org.bson.Document;

import t3.utils.explain.plans.CollectionScanPlan;
import t3.utils.explain.plans.FetchPlan;

/**
 * What the stages of one explain output share (the namespace they read), and the factory that
 * turns the server's stage documents into a tree of plan nodes.
 */
public class PlanContext {
    private final String namespace;

    public PlanContext(String namespace) {
        this.namespace = namespace == null ? "" : namespace;
    }

    /** "database.collection" the plan reads. */
    public String getNamespace() {
        return namespace;
    }

    /** The collection part of the namespace. */
    public String getCollectionName() {
        int dot = namespace.indexOf('.');
        return dot < 0 ? namespace : namespace.substring(dot + 1);
    }

    /**
     * Builds the node for a stage document and, recursively, for the stages that feed it
     * (inputStage, inputStages, and the plans of each shard).
     */
    public Box createPlan(Document stage) {
        PlanNode node = createNode(stage);
        Object input = stage.get("inputStage");
        if (input instanceof Document) {
            node.addChild(createPlan((Document) input));
        }
        addAll(node, stage.get("inputStages"));
        Object shards = stage.get("shards");
        if (shards instanceof List) {
            for (Object shard : (List<?>) shards) {
                if (shard instanceof Document) {
                    Document shardPlan = shardPlan((Document) shard);
                    if (shardPlan != null) {
                        node.addChild(createPlan(shardPlan));
                    }
                }
            }
        }
        return node;
    }

    private void addAll(PlanNode node, Object inputs) {
        if (inputs instanceof List) {
            for (Object input : (List<?>) inputs) {
                if (input instanceof Document) {
                    node.addChild(createPlan((Document) input));
                }
            }
        }
    }

    /** The stage tree one shard reported: its execution stages, else its winning plan. */
    static Document shardPlan(Document shard) {
        Object stages = shard.get("executionStages");
        if (stages instanceof Document) {
            return (Document) stages;
        }
        Object plan = shard.get("winningPlan");
        if (plan instanceof Document) {
            Document winning = (Document) plan;
            return winning.get("queryPlan") instanceof Document ? (Document) winning.get("queryPlan") : winning;
        }
        return null;
    }

    /** The plan node class for a stage name; names without one get a generic node. */
    protected PlanNode createNode(Document stage) {
        String name = stage.get("stage") instanceof String ? stage.getString("stage") : "";
        switch (name) {
            case "COLLSCAN":
                return new CollectionScanPlan(this, stage);
            case "IXSCAN":
                return new IxScanPlan(this, stage);
            case "FETCH":
                return new FetchPlan(this, stage);
            case "IDHACK":
            case "EXPRESS_IXSCAN":
            case "EXPRESS_CLUSTERED_IXSCAN":
                return new IdHackPlan(this, stage);
            case "SORT":
                return new SortPlan(this, stage);
            case "SORT_MERGE":
                return new MergePlan(this, stage);
            case "SORT_KEY_GENERATOR":
                return new SortKeyGeneratorPlan(this, stage);
            case "SKIP":
                return new SkipPlan(this, stage);
            case "OR":
                return new UnionPlan(this, stage);
            case "PROJECTION_SIMPLE":
                return new ProjectionPlan(this, stage);
            case "GEO_NEAR_2D":
            case "GEO_NEAR_2DSPHERE":
                return new GeoNear2DPlan(this, stage);
            case "SINGLE_SHARD":
                return new SingleShardPlan(this, stage);
            case "SHARD_MERGE":
                return new ShardMergePlan(this, stage);
            case "SHARD_MERGE_SORT":
                return new ShardMergeSortPlan(this, stage);
            case "SHARDING_FILTER":
                return new ShardingFilterPlan(this, stage);
            default:
                return new PlanNode(this, stage);
        }
    }
}
